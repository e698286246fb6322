/*
 * Holds up to 12 sound slots, filled in call order by load and played through the singleton. A
 * .wav, .amr or .mid file becomes an MMAPI Player with its bytes kept, so play can rebuild the
 * player after it closes; an .ott file becomes a Nokia Sound. Only one slot plays at a time: play
 * first stops the slot in playingIndex, and with respectPriority a lower index will not interrupt
 * a higher one that is still playing.
 */
package app.game;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
   private static SoundManager instance;
   private boolean enabled;
   /**
    * Percent from 0 to 100; the static block leaves it at 40.
    */
   public static int volume;
   private static Player[] players;
   private static byte[][] media;
   private static String[] mediaTypes;
   private static Sound[] sounds;
   /**
    * Per slot: 0 is empty, 1 a Nokia Sound, 2 an MMAPI Player.
    */
   private static int[] playerTypes;
   /**
    * Last slot handed out; -1 before any load.
    */
   private static int loadedCount;
   /**
    * Slot now playing, or -1.
    */
   public static int playingIndex;

   private SoundManager() {
      this.enabled = true;
      players = new Player[12];
      media = new byte[12][];
      mediaTypes = new String[12];
      sounds = new Sound[12];
      playerTypes = new int[12];
      loadedCount = -1;
   }

   public static SoundManager getInstance() {
      if (instance == null) {
         instance = new SoundManager();
      }

      return instance;
   }

   public final void play(int index, boolean loop, boolean respectPriority) {
      if (index < 12 && index != -1) {
         if (this.enabled) {
            if (respectPriority) {
               checkPlaying();
               // checkPlaying first clears a slot that has finished, so only a slot still sounding
               // can block.
               if (playingIndex > index) {
                  return;
               }
            }

            stop(playingIndex);
            VolumeControl control;
            boolean started;
            int attempts;
            switch(playerTypes[index]) {
            case 1:
               playingIndex = index;
               // Maps percent onto 0 to 255: volume 40 gives 102.
               sounds[index].setGain(volume * 255 / 100);
               sounds[index].play(loop ? 0 : 1);
               return;
            case 2:
               // MicroEmulator closes a player at the end of its last loop: a closed one is opened again from its file
               if (players[index].getState() == Player.CLOSED) {
                  try {
                     players[index] = Manager.createPlayer(new ByteArrayInputStream(media[index]), mediaTypes[index]);
                     players[index].realize();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               // A loop count of -1 repeats until the player is stopped.
               players[index].setLoopCount(loop ? -1 : 1);
               if ((control = (VolumeControl)players[index].getControl("VolumeControl")) != null) {
                  control.setLevel(volume);
               }

               started = false;
               attempts = 0;

               // start is retried up to five times on MediaException, and playingIndex is set only
               // on success.
               while(!started && attempts < 5) {
                  try {
                     players[index].start();
                     playingIndex = index;
                     started = true;
                  } catch (MediaException e) {
                     e.printStackTrace();
                     ++attempts;
                  }
               }
            default:
            }
         }

      }
   }

   /**
    * A Player is stopped again and again until a stop succeeds or the player is closed.
    * playingIndex is cleared whichever slot was stopped.
    */
   public static void stop(int index) {
      if (index < 12 && index != -1) {
         switch(playerTypes[index]) {
         case 1:
            sounds[index].stop();
            break;
         case 2:
            boolean stopped = false;
            while (!stopped && players[index].getState() != Player.CLOSED) {
               try {
                  players[index].stop();
                  stopped = true;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         playingIndex = -1;
      }
   }

   public static int load(String fileName) {
      // The counter moves on every call, even for a null name, so the slot number equals the
      // call's position.
      ++loadedCount;
      if (fileName == null) {
         return -1;
      } else if (loadedCount == 12) {
         return -1;
      } else {
         String extension;
         byte[] bytes;
         // The extension is taken from the last dot. The media type is audio/midi for .mid, and
         // audio/wav or audio/amr otherwise. If creating the player fails, the .ott test below
         // also fails and -1 is returned.
         if (((extension = fileName.substring(fileName.lastIndexOf(46)).toLowerCase()).equals(".wav") || extension.equals(".amr") || extension.equals(".mid")) && (bytes = ResourceLoader.getInstance().readBytes(fileName)) != null) {
            try {
               ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
               Player player = extension.equals(".mid") ? Manager.createPlayer(stream, "audio/midi") : Manager.createPlayer(stream, "audio/" + extension.substring(1));
               player.realize();
               media[loadedCount] = bytes;
               mediaTypes[loadedCount] = player.getContentType();
               players[loadedCount] = player;
               playerTypes[loadedCount] = 2;
               return loadedCount;
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if (extension.equals(".ott") && (bytes = ResourceLoader.getInstance().readBytes(fileName)) != null) {
            Sound sound = new Sound(bytes, 1);
            sounds[loadedCount] = sound;
            playerTypes[loadedCount] = 1;
            return loadedCount;
         } else {
            return -1;
         }
      }
   }

   /**
    * For a Sound, state 0 counts as playing; for a Player, only STARTED does.
    */
   private static int checkPlaying() {
      if (playingIndex != -1) {
         switch(playerTypes[playingIndex]) {
         case 1:
            if (sounds[playingIndex].getState() != 0) {
               playingIndex = -1;
            }
            break;
         case 2:
            if (players[playingIndex].getState() != Player.STARTED) {
               playingIndex = -1;
            }
         }
      }

      return playingIndex;
   }

   static {
      volume = 100;
      playingIndex = -1;
      volume = 40;
   }
}

/*
 * Runs the pinball table screen from static state shared with ScriptData, Ball and GameCanvas. The
 * first update call loads the sprite sheets and, when no script data is held yet, fresh script
 * data. Each update then advances the current state: 0 scrolls past the table as an intro, 1 is
 * play, and 2 holds until an animation item finishes. paint draws the two background images, the
 * scene and the ball under the HUD strip, then the HUD itself. World positions are 16.16 fixed
 * point and the camera sits in whole units around 1000, so toScreenX and toScreenY turn positions
 * into pixels relative to the camera.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.playw.pinball.PMIDlet;

public final class GameScreen {
   /**
    * 0 is the intro, 1 is play, and 2 waits for an animation item and then returns to play.
    */
   public static int state = 0;
   /**
    * Intro step: 0 while scrolling, 1 once the bottom of the table is reached.
    */
   public static int phase = 0;
   public static Ball ball = new Ball();
   /**
    * SpriteSheet objects read by loadData, indexed by bytes of the script data.
    */
   public static Vector frames = new Vector();
   public static int lives = 4;
   public static int maxScore = 9000;
   public static long frameTime = 60L;
   public static int score = 0;
   public static int bestScore = 99999;
   public static int ballsLeft = 4;
   public static Image topBackground;
   public static Image bottomBackground;
   /**
    * Intro scroll in 16.16 pixels, grown by half a pixel on each update.
    */
   public static int scrollOffset = 0;
   public static boolean needsInit = true;
   /**
    * Offset in ScriptData.data of the item shown in the HUD; -1 shows the score and the balls
    * left.
    */
   public static int selectedItem = -1;
   public static int pendingItem = -1;
   /**
    * 16.16 scroll offsets of the first and second HUD text lines. Each moves one pixel per paint
    * while its line is too wide to fit.
    */
   public static int offsetX;
   public static int offsetY;
   public static boolean hasSave;
   /**
    * Camera position in whole units. 1000 is rest, and shaking keeps it within 950 to 1050.
    */
   public static int cameraX = 1000;
   public static int cameraY = 1000;
   /**
    * Set until loading finishes, and set again after three quick nudges; while it is set,
    * checkTilt ignores nudges.
    */
   public static boolean tiltLocked = true;
   public static boolean debugEnabled = false;
   public static byte baseByte = 60;
   public static byte highByte = (byte)(baseByte + 9);
   public static byte lowByte = (byte)(baseByte - 24);
   public static byte minByte = (byte)(baseByte - 24);
   /**
    * Milliseconds left on each timer, cut by 40 in every tickTimers call.
    */
   public static int messageTimer = 0;
   public static int rumbleTimer = 0;

   public static void paint(Graphics graphics) {
      drawBackground(graphics);
      // The scene and the ball are clipped to the area below the HUD strip, whose height is that
      // of displayImg.
      graphics.setClip(0, GameCanvas.displayImg.getHeight(), 176, 208 - GameCanvas.displayImg.getHeight());
      ScriptData.paintScene(graphics);
      Ball.paint(graphics);
      graphics.setClip(0, 0, 176, 208);
      drawHud(graphics);
      graphics.setColor(4556709);

      // Draws a small triangle in the bottom-right corner. Row r is r pixels wide, centred in
      // columns 170 to 176 at y 207 - r, so row 6 spans x 170 to 175 at y 201 and row 0 draws
      // nothing.
      for(int row = 0; row < 7; ++row) {
         int width;
         graphics.fillRect(170 + (7 - (width = row * 7 / 7)) / 2, 207 - row, width, 1);
      }

   }

   /**
    * Both images hang from world point 1000,1000, with the bottom one stacked under the top one,
    * so they move with the camera and the vertical scroll; anchor 20 is top-left.
    */
   private static void drawBackground(Graphics graphics) {
      graphics.setClip(0, GameCanvas.displayImg.getHeight(), 176, 208 - GameCanvas.displayImg.getHeight());
      graphics.drawImage(topBackground, toScreenX(1000 << 16), toScreenY(1000 << 16), 20);
      graphics.drawImage(bottomBackground, toScreenX(1000 << 16), toScreenY(1000 << 16) + topBackground.getHeight(), 20);
      graphics.setColor(-16777216);
      graphics.fillRect(174, toScreenY(1000 << 16), 2, 208);
   }

   private static void drawHud(Graphics graphics) {
      int line2X = 0;
      int counterY = 0;
      int line2Y = 0;
      int line2Width = 0;
      int line1WrapX = 0;
      int line2WrapX = 0;
      String line2 = null;
      String counter = null;
      int counterWidth = 0;

      // Tiles the display image across the 176-pixel width.
      for(int x = 0; x < 176; x += GameCanvas.displayImg.getWidth()) {
         graphics.drawImage(GameCanvas.displayImg, x, 0, 20);
      }

      String line1;
      // The item's type byte at +2 picks one of three cases. TEXT shows one help text. ANIMATION
      // draws a sprite frame instead of any text. Any other type fills two lines and an optional
      // counter from bytes +6 to +9.
      if (selectedItem == -1) {
         line1 = GameCanvas.texts[0];
         line2 = score + " PTS";
         counter = "" + ballsLeft;
      } else if (ScriptData.data[selectedItem + 2] == ScriptData.TEXT) {
         int variant = ScriptData.data[selectedItem + 16];
         // The text index is byte +6 plus the variant at +16, both counted from helpIndex.
         line1 = GameCanvas.texts[GameCanvas.helpIndex + ScriptData.data[selectedItem + 6] + variant];
      } else {
         if (ScriptData.data[selectedItem + 2] == ScriptData.ANIMATION) {
            // x is the frame value times 10 minus an offset read at +10, and the frame is drawn at
            // y 88. All of the text layout below is skipped.
            int frameX = ((SpriteSheet)frames.elementAt(ScriptData.data[selectedItem + 6])).frameValues[ScriptData.data[selectedItem + 7]] * 10 - ScriptData.readOffset(ScriptData.data, selectedItem + 10);
            ((SpriteSheet)frames.elementAt(ScriptData.data[selectedItem + 6])).draw(graphics, ScriptData.data[selectedItem + 7], frameX, 88, 0, (byte)0, true);
            return;
         }

         // -2 shows the best score, -1 the current score, and any other value a help text index;
         // the second text uses the same rule with byte +7.
         switch(ScriptData.data[selectedItem + 6]) {
         case -2:
            line1 = "" + bestScore;
            break;
         case -1:
            line1 = "" + score;
            break;
         default:
            line1 = GameCanvas.texts[GameCanvas.helpIndex + ScriptData.data[selectedItem + 6]];
         }

         switch(ScriptData.data[selectedItem + 7]) {
         case -2:
            line2 = "" + bestScore;
            break;
         case -1:
            line2 = "" + score;
            break;
         default:
            line2 = GameCanvas.texts[GameCanvas.helpIndex + ScriptData.data[selectedItem + 7]];
         }

         // Mode 1 shows byte 4 of the record whose offset is read at +9; other modes show no
         // counter.
         switch(ScriptData.data[selectedItem + 8]) {
         case 1:
            int reference = ScriptData.readOffset(ScriptData.data, selectedItem + 9);
            counter = "" + ScriptData.data[reference + 4];
            break;
         default:
            break;
         }
      }

      if (counter != null) {
         // Four extra pixels keep the counter apart from the text.
         counterWidth = GameCanvas.lcdFont.stringWidth(counter.toCharArray()) + 4;
         counterY = GameCanvas.displayImg.getHeight() / 2 - GameCanvas.lcdFont.height / 2;
      }

      int line1Width;
      int line1X;
      int line1Y;
      // A single line is centred on the whole width in the LCD font. Two lines use the small font,
      // centred in the space right of the counter, 6 pixels from the top and bottom of the strip.
      if (line2 == null) {
         line1Width = GameCanvas.lcdFont.stringWidth(line1.toCharArray());
         line1X = 88 - line1Width / 2;
         line1Y = GameCanvas.displayImg.getHeight() / 2 - GameCanvas.lcdFont.height / 2;
      } else {
         line1Width = GameCanvas.smallFont.stringWidth(line1.toCharArray());
         line2Width = GameCanvas.smallFont.stringWidth(line2.toCharArray());
         line1X = counterWidth + (176 - counterWidth) / 2 - line1Width / 2;
         line2X = counterWidth + (176 - counterWidth) / 2 - line2Width / 2;
         line1Y = 6;
         line2Y = GameCanvas.displayImg.getHeight() - 6 - GameCanvas.smallFont.height;
      }

      // Text wider than the free space scrolls left and wraps around
      if (line1Width > 176 - counterWidth) {
         // Example with counterWidth 20 and a 300-pixel line: the line slides left until line1X
         // reaches -295. At that point the copy drawn 15 pixels after its end sits at x 20, so
         // snapping back to counterWidth shows no jump.
         line1X = counterWidth + (offsetX >> 16);
         offsetX -= 65536;
         if (line1X + line1Width <= counterWidth - 15) {
            offsetX = 0;
            line1X = counterWidth;
         }

         // Once the end of the line is on screen, a second copy follows 15 pixels behind it.
         if (line1X + line1Width <= 176) {
            line1WrapX = line1X + line1Width + 15;
         }
      }

      // Same marquee for the second line, driven by offsetY.
      if (line2Width > 176 - counterWidth) {
         line2X = counterWidth + (offsetY >> 16);
         offsetY -= 65536;
         if (line2X + line2Width <= counterWidth - 15) {
            offsetY = 0;
            line2X = counterWidth;
         }

         if (line2X + line2Width <= 176) {
            line2WrapX = line2X + line2Width + 15;
         }
      }

      if (counter != null) {
         GameCanvas.lcdFont.drawString(graphics, counter, 2, counterY, 20);
      }

      // The clip keeps scrolled text from drawing over the counter.
      graphics.setClip(counterWidth, 0, 176 - counterWidth, 208);
      if (line2 == null) {
         GameCanvas.lcdFont.drawString(graphics, line1, line1X, line1Y, 20);
         if (line1WrapX != 0) {
            GameCanvas.lcdFont.drawString(graphics, line1, line1WrapX, line1Y, 20);
         }
      } else {
         GameCanvas.smallFont.drawString(graphics, line1, line1X, line1Y, 20);
         GameCanvas.smallFont.drawString(graphics, line2, line2X, line2Y, 20);
         if (line1WrapX != 0) {
            GameCanvas.smallFont.drawString(graphics, line1, line1WrapX, line1Y, 20);
         }

         if (line2WrapX != 0) {
            GameCanvas.smallFont.drawString(graphics, line2, line2WrapX, line2Y, 20);
         }
      }

      graphics.setClip(0, 0, 176, 208);
   }

   /**
    * Reports nine loading steps. Script data that is already held counts as a save: it is kept,
    * and only the sprite sheets are read again.
    */
   private static void loadGame() {
      GameCanvas.loading = true;
      GameCanvas.loadTotal = 9;
      GameCanvas.loadProgress = 0;
      state = 0;
      GameCanvas.repaintLoading();
      hasSave = ScriptData.dataLength != 0;
      loadData("pdata.dat", hasSave);
      GameCanvas.repaintLoading();
      if (topBackground == null) {
         topBackground = ResourceLoader.getInstance().loadImage("pinball1.png");
         bottomBackground = ResourceLoader.getInstance().loadImage("pinball2.png");
      }

      GameCanvas.repaintLoading();

      // Each scrollPos entry starts from Ball.random(800), and updateIntro advances them.
      for(int index = 0; index < ScriptData.scrollPos.length; ++index) {
         ScriptData.scrollPos[index] = Ball.random(800);
      }

      // Without a save, the script data is reset, then initialised, then the ball is reset, in
      // this order.
      if (!hasSave) {
         ScriptData.reset(false);
      }

      if (!hasSave) {
         ScriptData.init();
      }

      GameCanvas.repaintLoading();
      if (!hasSave) {
         Ball.reset();
      }

      GameCanvas.repaintLoading();
      // Timing restarts from now with a 40 ms step, and the key input is cleared.
      GameCanvas.delta = 40;
      needsInit = false;
      GameCanvas.lastTime = System.currentTimeMillis();
      GameCanvas.loading = false;
      ScriptData.paused = false;
      ScriptData.idle = false;
      ScriptData.lastTick = 0L;
      ScriptData.elapsed = 0L;
      tiltLocked = false;
      GameCanvas.keyInput.clear();
   }

   public static void update() {
      // The first call, and any call after needsInit is set again, loads the game before the state
      // runs.
      if (needsInit) {
         loadGame();
      }

      switch(state) {
      case 0:
         settleCamera();
         updateIntro();
         ScriptData.tick();
         break;
      case 1:
         settleCamera();
         ScriptData.run();
         ScriptData.tick();
         ball.update();
         // Game over waits until no animation item is shown. Then the save record is deleted, the
         // counters are reset and the canvas is switched through setScreen(0, 1).
         if (ballsLeft == 0 && (selectedItem == -1 || ScriptData.data[selectedItem + 2] != ScriptData.ANIMATION)) {
            state = 0;
            GameCanvas.state = 1;
            GameCanvas.level = 0;
            ScriptData.dataLength = 0;
            ballsLeft = 4;
            PMIDlet.deleteRecord(GameCanvas.saveRecordName);
            GameCanvas.resetStats();
            PMIDlet.canvas.setScreen((byte)0, (byte)1);
            PMIDlet.canvas.startupCheck();
            score = 0;
         }

         // An extra drift of one unit per update back toward 1000, on top of settleCamera.
         if (cameraY > 1000) {
            --cameraY;
         } else if (cameraY < 1000) {
            ++cameraY;
         }
         break;
      case 2:
         settleCamera();
         ScriptData.tick();
         // Shake is cleared while waiting for the animation.
         Ball.shakeY = 0;
         Ball.shakeX = 0;
         if (selectedItem == -1 || ScriptData.data[selectedItem + 2] != ScriptData.ANIMATION) {
            state = 1;
         }
      }

   }

   public static void restart() {
      GameCanvas.loadResources(false);
      PMIDlet.canvas.setScreen((byte)7, (byte)1);
      GameCanvas.state = 1;
      ScriptData.elapsed = 0L;
   }

   /**
    * File layout: a count byte, then for each sprite sheet a length byte and that many one-byte
    * characters naming its resource. Unless skipScript is set, an int length and that many bytes
    * of script data follow. Any exception is printed, and loading stops there.
    */
   private static void loadData(String fileName, boolean skipScript) {
      try {
         byte[] bytes = ResourceLoader.getInstance().readBytes(fileName);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
         DataInputStream input = new DataInputStream(byteStream);
         // Emptied first so a reload does not append duplicate sheets.
         frames.removeAllElements();
         int count = input.read();

         for(int index = 0; index < count; ++index) {
            int nameLength = input.read();
            String name = new String("");

            for(int position = 0; position < nameLength; ++position) {
               char character = (char)input.read();
               name = name + character;
            }

            frames.addElement(new SpriteSheet(ResourceLoader.getInstance().readBytes(name)));
            GameCanvas.repaintLoading();
         }

         if (skipScript) {
            input.close();
            byteStream.close();
            return;
         }

         // The old buffers are dropped before the new array is allocated.
         ScriptData.backup = null;
         ScriptData.cache = null;
         ScriptData.data = null;
         ScriptData.dataLength = input.readInt();
         ScriptData.data = new byte[ScriptData.dataLength];
         input.read(ScriptData.data, 0, ScriptData.dataLength);
         input.close();
         byteStream.close();
      } catch (Exception e) {
         System.out.println("Could not load file!");
         e.printStackTrace();
      }

   }

   /**
    * Subtracts the camera, moved into 16.16, and shifts out the 16 fraction bits in two steps:
    * 1010 << 16 with cameraX 1000 gives pixel 10.
    */
   public static int toScreenX(int worldX) {
      return ((worldX - (cameraX << 16) >> 8) * 174 / 174) >> 8;
   }

   public static int toScreenY(int worldY) {
      // During the intro the table rises by scrollOffset; in play the view follows the ball.
      switch(state) {
      case 0:
         return ((worldY - (cameraY << 16) >> 8) * 295 / 295 - (scrollOffset >> 8)) >> 8;
      case 1:
      case 2:
         int top;
         // top places the ball's row 104 pixels down, which is mid-screen. It is then clamped so
         // the table never starts below the HUD strip nor ends above the screen bottom at 208;
         // with 300- and 200-pixel images the lowest top is -292.
         if ((top = 104 - ((Ball.y >> 16) - cameraY) * 295 / 295) > GameCanvas.displayImg.getHeight()) {
            top = GameCanvas.displayImg.getHeight();
         }

         if (top < -(topBackground.getHeight() + bottomBackground.getHeight()) + 208) {
            top = -(topBackground.getHeight() + bottomBackground.getHeight()) + 208;
         }

         return ((worldY - (cameraY << 16) >> 8) * 295 / 295 >> 8) + top;
      default:
         return 0;
      }
   }

   /**
    * scrollPos entries advance 40 per update and wrap to 0 once past 800.
    */
   private static void updateIntro() {
      for(int index = 0; index < ScriptData.scrollPos.length; ++index) {
         ScriptData.scrollPos[index] += 40;
         if (ScriptData.scrollPos[index] > 800) {
            ScriptData.scrollPos[index] = 0;
         }
      }

      switch(phase) {
      case 0:
         // The first intro frame plays an effect.
         if (scrollOffset == 0) {
            ScriptData.playEffect(30003);
            ScriptData.flushSounds();
         }

         scrollOffset += 32768;
         // Ends once the scroll has covered the whole table height less one 208-pixel screen.
         if (scrollOffset >> 16 > topBackground.getHeight() + bottomBackground.getHeight() - 208) {
            phase = 1;
         }
         break;
      case 1:
         // With a save, play starts only when the ball is active.
         if (hasSave && !Ball.active) {
            break;
         }

         state = 1;
         phase = 0;
         scrollOffset = 0;
         ScriptData.playEffect(30004);
         ScriptData.flushSounds();
      }

   }

   /**
    * Buttons 0 to 3 start a rumble and a 1000 ms message timer; other values do nothing.
    */
   public static void onButton(int button) {
      switch(button) {
      case 0:
         startRumble();
         break;
      case 1:
         startRumble();
         break;
      case 2:
         startRumble();
         break;
      case 3:
         startRumble();
         break;
      default:
         return;
      }

      startMessageTimer(1000);
   }

   /**
    * 40 ms per call, the same step that loadGame sets for GameCanvas.delta.
    */
   public static void tickTimers() {
      if (messageTimer > 0) {
         messageTimer -= 40;
      }

      if (rumbleTimer > 0) {
         rumbleTimer -= 40;
      }

   }

   /**
    * A timer that is still running is not restarted.
    */
   private static void startMessageTimer(int duration) {
      if (messageTimer > 0) {
         return;
      }

      messageTimer = duration;
   }

   private static void startRumble() {
      if (rumbleTimer <= 0) {
         try {
            rumbleTimer = 100;
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   private static void settleCamera() {
      // 200 ms after the last nudge, the shake shrinks once by 8 in x and 3 in y in 16.16.
      // lastShake is then cleared, so this runs once per nudge.
      if (Ball.lastShake != 0L && System.currentTimeMillis() - Ball.lastShake > 200L) {
         long oldShakeX = Ball.shakeX;
         long oldShakeY = Ball.shakeY;
         Ball.shakeX -= 8L << 16;
         Ball.shakeY -= 3L << 16;
         // A product below zero means the shake changed sign, so it stops at 0 instead.
         if (oldShakeX * Ball.shakeX < 0L) {
            Ball.shakeX = 0;
         }

         if (oldShakeY * Ball.shakeY < 0L) {
            Ball.shakeY = 0;
         }

         Ball.lastShake = 0L;
      }

      // While a nudge is recent, the camera jitters by Ball.random(18), kept within 950 to 1050.
      if (Ball.lastShake != 0L) {
         cameraY += Ball.random(18);
         if (cameraY > 1050) {
            cameraY = 1050;
         }

         if (cameraY < 950) {
            cameraY = 950;
         }

         cameraX += Ball.random(18);
         if (cameraX > 1050) {
            cameraX = 1050;
         }

         if (cameraX < 950) {
            cameraX = 950;
         }
      }

      // The camera returns to 1000 in steps of 5 and snaps once within 5 of it; y stays put while
      // ScriptData.holdCamera is set.
      if (!ScriptData.holdCamera && cameraY != 1000) {
         if (cameraY > 1005) {
            cameraY -= 5;
         } else if (cameraY < 995) {
            cameraY += 5;
         } else {
            cameraY = 1000;
         }
      }

      if (cameraX != 1000) {
         if (cameraX > 1005) {
            cameraX -= 5;
         } else if (cameraX < 995) {
            cameraX += 5;
         } else {
            cameraX = 1000;
         }
      }

   }

   /**
    * A nudge counts only with the ball at x 1160 or less in whole units and the table not locked.
    * Each nudge adds shake and is stored in the first free nudgeTimes slot, after slots older than
    * 7 seconds are freed in the same pass. With every slot still in use, the nudge shakes but is
    * not stored.
    */
   public static void checkTilt() {
      boolean recorded = false;
      if (Ball.x >> 16 <= 1160) {
         if (tiltLocked) {
            return;
         }

         Ball.shakeX += 3L << 16;
         Ball.shakeY += 2L << 16;
         Ball.lastShake = System.currentTimeMillis();
         long now = System.currentTimeMillis();

         int index;
         for(index = 0; index < Ball.nudgeTimes.length; ++index) {
            if (now - Ball.nudgeTimes[index] > 7000L) {
               Ball.nudgeTimes[index] = 0L;
            }

            if (!recorded && Ball.nudgeTimes[index] == 0L) {
               Ball.nudgeTimes[index] = now;
               recorded = true;
            }
         }

         int recentHits = 0;

         for(index = 0; index < Ball.nudgeTimes.length; ++index) {
            if (Ball.nudgeTimes[index] != 0L) {
               ++recentHits;
            }
         }

         // Three nudges within the time window lock the table
         if (recentHits >= 3) {
            // The count includes this nudge, and locking also clears every slot.
            ScriptData.playEffect(30002);
            ScriptData.flushSounds();
            tiltLocked = true;

            for(index = 0; index < Ball.nudgeTimes.length; ++index) {
               Ball.nudgeTimes[index] = 0L;
            }

            return;
         }
      }

   }
}

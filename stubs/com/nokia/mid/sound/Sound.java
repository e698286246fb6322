// Stand-in for the Nokia UI API's Sound (not served by any registry): it keeps the state a Nokia
// phone reports (0 playing, 1 stopped) but makes no sound of its own.
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}

/*
 * Entry point of the MIDlet. The first startApp builds a BattleCanvas given this MIDlet and starts
 * it, and every later startApp only puts mainCanvas back on the display.
 */
package com.fenroto.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleCanvas;

public class CondorHeroMidlet extends MIDlet {
    public static BattleCanvas mainCanvas;
    public static CondorHeroMidlet instance;
    private static Display display;
    public static int startCount = 0;

    public void startApp() {
        if (startCount == 0) {
            new BattleCanvas(this).start();
            ++startCount;
        } else {
            this.showCanvas();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void setup() {
        instance = this;
        mainCanvas = new BattleCanvas();
        display = Display.getDisplay(this);
    }

    /**
     * setup, reached through init, must run first, because until then display is null and this
     * call throws.
     */
    public void showCanvas() {
        display.setCurrent(mainCanvas);
    }


    public void init() {
        this.setup();
    }

    public void resume() {
        showCanvas();
    }
}

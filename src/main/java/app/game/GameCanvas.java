package app.game;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.playw.pinball.PMIDlet;

public final class GameCanvas extends FullCanvas {

    public static String saveRecordName = "savedgame";
    public Dialog dialog = null;
    public static byte state = 0;
    public static byte level = 0;
    public static Image zimg;
    public static int zx;
    public static int zy;
    public static int zh;
    public static Image pimg;
    public static int px;
    public static int py;
    public static int pw;
    public static int ph;
    public static int introStep;
    public static long introTime;
    public static int introPhase = 0;
    public static NFont boldFont;
    public static NFont lcdFont;
    public static NFont smallFont;
    public static KeyInput keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9");
    public static Image displayImg;
    public static Image displayBottomImg;
    public static Image highsRedImg;
    public static Image highsGreenImg;
    public static Image arrowsImg;
    public static Image backgroundImg;
    public static String menuMusicFile = "menu.mid";
    public static int menuMusic;
    public static String gameMusicFile = "ingame.mid";
    public static int gameMusic;
    public static byte menuFlags = 0;

    public long splashStartTime;

    public static Image splashImg;
    public static long playTime = 0L;
    public static int seedMultiplier = 0;
    // Item text indices of every menu, indexed by menu id
    public static final short[][] menuLayouts = {{7, 8, 9, 10, 11, 12, 13}, {16, 15}, {18, 19},
            PMIDlet.languageLayout, {20, 21}, {25, 26}, {23, 24}, {37, 11, 18, 39}};
    public static String[] texts;
    public static int loadingTextIndex = 42;
    // Where the table's own texts start in texts
    public static int helpIndex = 43;
    public short[] currentLayout;
    public static int scrollOffset = 0;
    public static int visibleItemCount = 0;
    public int cursorPos = 0;
    public byte[] menuStack = new byte[4];
    public byte[] flagsStack = new byte[4];
    // Scroll offset in the high nibble, cursor position in the low nibble
    public byte[] cursorStack = new byte[4];
    public int stackTop = -1;
    public static int listStartY;
    public int rowHeight = 20;
    public static int loadProgress = 0;
    public static int loadTotal = 0;
    public static boolean loading = false;
    public static SpriteSheet animationSet;
    public boolean highscoresScrollable;
    public int maxScroll;
    public int scrollY;
    public boolean scrollingUp;
    public boolean scrollingDown;
    public int entryHeight;
    public int visibleEntries;
    public static long timer = 0L;
    public int cheatIndex = 0;
    public boolean cheatsEnabled = false;
    public boolean showDebug = false;
    public char[] cheatCode = {'2', '4', '3', '2', '8', '4', '6', '4'};
    public static boolean running = false;
    public static boolean needsRepaint = false;
    public static long lastMusicStart = 0L;
    public static long currentMusic = 0L;
    public static long elapsedTotal = 0L;
    public static long lastTime;
    public static int delta;
    public static String[] onlineTexts;
    public static HighscoreEntry[] highscores;

    public GameCanvas() {
        setFullScreen(true);
    }

    private void setFullScreen(boolean value) {
        super.setFullScreenMode(value);
    }

    public static void repaintLoading() {
        loading = true;
		if(loading)
		{
			if(loadProgress>loadTotal)
				loadProgress=loadTotal;
			PMIDlet.canvas.repaint();
			PMIDlet.canvas.serviceRepaints();
			loadProgress++;
		}
    }

    private static void loadIntro() {

        loading = true;
        loadTotal = 3;
        loadProgress = 0;
        repaintLoading();

        pimg = ResourceLoader.getInstance().loadImage("playw.png");
        pw = pimg.getWidth();
        ph = pimg.getHeight();
        px = 88 - (pw >> 1);
        py = 104 - (ph >> 1);
		
        repaintLoading();
        zimg = ResourceLoader.getInstance().loadImage("zed.png");
        zh = zimg.getHeight();
        zx = 46;
        zy = 104 - (zh >> 1);
        repaintLoading();
        loading = false;
    }

    private static void freeIntro() {
        pimg = null;
        zimg = null;
		System.gc();
    }

    public static void loadResources(boolean withSplash) {
        if(boldFont != null) {
			return;
		}

        loading = true;
        loadTotal = 15;
        loadProgress = 0;
        repaintLoading();

        ResourceLoader.getInstance();
		repaintLoading();
		if(splashImg == null && withSplash) 
			splashImg = ResourceLoader.getInstance().loadImage("splash.png");
		ResourceLoader.getInstance();
		repaintLoading();
		if(animationSet == null) 
		{
			animationSet = new SpriteSheet(ResourceLoader.getInstance().readBytes("murcielagos.ajo"));
		}
		ResourceLoader.getInstance();
		repaintLoading();
		if(Ball.image == null) {
			Ball.image = ResourceLoader.getInstance().loadImage("bola.png");
		}
		ResourceLoader.getInstance();
		repaintLoading(); 
		if(boldFont == null) 
			boldFont = NFont.load(ResourceLoader.getInstance().readBytes("font.nfont"));
		ResourceLoader.getInstance();
		repaintLoading();
        if(lcdFont == null)
			 lcdFont = NFont.load(ResourceLoader.getInstance().readBytes("lcd1.nfont"));
        ResourceLoader.getInstance();
        repaintLoading();
		if(smallFont == null)
			smallFont = NFont.load(ResourceLoader.getInstance().readBytes("lcd2.nfont"));
		ResourceLoader.getInstance();
		repaintLoading();
        if(displayImg == null) {
			displayImg = ResourceLoader.getInstance().loadImage("display.png");
		}
		ResourceLoader.getInstance();
		repaintLoading();
        if(highsRedImg == null) {
			highsRedImg = ResourceLoader.getInstance().loadImage("highs_red.png");
		}
		ResourceLoader.getInstance();
		repaintLoading();
        if(highsGreenImg == null) {
			highsGreenImg = ResourceLoader.getInstance().loadImage("highs_green.png");
		}
		ResourceLoader.getInstance();
		repaintLoading();
        if(displayBottomImg == null) {
			displayBottomImg = ResourceLoader.getInstance().loadImage("display_inferior.png");
		}
		ResourceLoader.getInstance();
		repaintLoading();
        if(arrowsImg == null) {
			arrowsImg = ResourceLoader.getInstance().loadImage("flechas.png");
		}
		ResourceLoader.getInstance();
		repaintLoading();
        menuMusic = SoundManager.getInstance().load(GameCanvas.menuMusicFile);
		repaintLoading();
		gameMusic = SoundManager.getInstance().load(GameCanvas.gameMusicFile);
		repaintLoading();
        if(backgroundImg == null) {
            backgroundImg = ResourceLoader.getInstance().loadImage("fondo.png");
        }
        ResourceLoader.getInstance();
        repaintLoading();

        loadProgress = loadTotal;
        repaintLoading();
        loading = false;
        lastTime = System.currentTimeMillis();

    }

    private void runGc() {

        System.gc();

    }

    private static void setLanguage(int languageIndex) {
        PMIDlet.languageIndex = languageIndex;
        PMIDlet.saveSettings();
        texts = readLines(new StringBuffer().append("lang").append(PMIDlet.languageCodes[PMIDlet.languageIndex]).append(".dat").toString());
        onlineTexts = readLines(new StringBuffer().append("highscores").append(PMIDlet.languageCodes[PMIDlet.languageIndex]).append(".dat").toString());
    }

    private static String replace(String text, String replace, String actualReplace) {
        
		if(text.length() == 0) {
			return text;
		}
        if(replace.length() == 0) {
            return text;
        }
        StringBuffer buffer__ = new StringBuffer();
		int indexOfLastReplace;
		while ((indexOfLastReplace = text.indexOf(replace)) != -1) 
		{
			if(indexOfLastReplace != 0)
				buffer__.append(new StringBuffer().append(text.substring(0, indexOfLastReplace - replace.length() + replace.length())).append(actualReplace).toString());
			else
				buffer__.append(actualReplace);
			
			text = text.substring(indexOfLastReplace + replace.length());
		}
		
		buffer__.append(text);
        return buffer__.toString();
    }

    private static String[] readLines(String fileName) {
        try {
            byte[] byteArray__ = ResourceLoader.getInstance().readBytes(fileName);

            Vector vector__ = new Vector();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray__);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int byteRead;

            while ((byteRead = inputStream.read()) != -1) {
                if (byteRead != 10) {
                    byteArrayOutputStream.write(byteRead);
                }
                if (byteRead == 10) {
                    vector__.addElement(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
                    byteArrayOutputStream.reset();
                }
            }

            String[] strings = new String[vector__.size()];

            for (int counter__ = 0; counter__ < vector__.size(); counter__++) {
                strings[counter__] = (String) vector__.elementAt(counter__);
                strings[counter__] = replace(strings[counter__], "^", "\n");
                if(strings[counter__].endsWith("\r")) {

                    strings[counter__] = strings[counter__].substring(0, strings[counter__].length() - 1);

                }
            }

            return strings;
        } catch (Exception e) {
            return null;
        }
    }
    
    private static boolean loadGame() {
		DataInputStream inputStream__;
        
		if((inputStream__ = PMIDlet.openRecord(saveRecordName)) == null)
		{
			return false;
		}
        try {
            Ball.x = inputStream__.readInt();
            Ball.speedX = inputStream__.readInt();
            Ball.y = inputStream__.readInt();
            Ball.restX = inputStream__.readInt();
            Ball.restY = inputStream__.readInt();
            Ball.speedY = inputStream__.readInt();
            GameScreen.score = inputStream__.readInt();
            GameScreen.ballsLeft = inputStream__.readInt();
            ScriptData.pickups = inputStream__.readInt();
            ScriptData.gold = inputStream__.readInt();
            ScriptData.keyCount = inputStream__.readInt();
            GameScreen.selectedItem = inputStream__.readInt();
            GameScreen.pendingItem = inputStream__.readInt();
            ScriptData.gold = inputStream__.readInt();
            ScriptData.hasBonus = inputStream__.readBoolean();
            ScriptData.dataLength = inputStream__.readInt();
            ScriptData.data = new byte[ScriptData.dataLength];
            inputStream__.read(ScriptData.data, 0, ScriptData.dataLength);
            ScriptData.dataLength = ScriptData.data.length;

            ScriptData.codeValues = new int[inputStream__.readInt()];
            for (int counter__ = 0; counter__ < ScriptData.codeValues.length; counter__++) {
                ScriptData.codeValues[counter__] = inputStream__.readInt();
            }

            ScriptData.valueList = new int[inputStream__.readInt()];
            for (int counter__ = 0; counter__ < ScriptData.valueList.length; counter__++) {
                ScriptData.valueList[counter__] = inputStream__.readInt();
            }

            ScriptData.apply();

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void saveGame() {
        DataOutputStream outputStream__ = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            outputStream__ = new DataOutputStream(byteArrayOutputStream);
            outputStream__.writeInt(Ball.x);
            outputStream__.writeInt(Ball.speedX);
            outputStream__.writeInt(Ball.y);
            outputStream__.writeInt(Ball.restX);
            outputStream__.writeInt(Ball.restY);
            outputStream__.writeInt(Ball.speedY);
            outputStream__.writeInt(GameScreen.score);
            outputStream__.writeInt(GameScreen.ballsLeft);
            outputStream__.writeInt(ScriptData.pickups);
            outputStream__.writeInt(ScriptData.gold);
            outputStream__.writeInt(ScriptData.keyCount);
            outputStream__.writeInt(GameScreen.selectedItem);
            outputStream__.writeInt(GameScreen.pendingItem);
            outputStream__.writeInt(ScriptData.gold);
			outputStream__.writeBoolean(ScriptData.hasBonus);
            outputStream__.writeInt(ScriptData.dataLength);
            outputStream__.write(ScriptData.data, 0, ScriptData.dataLength);
            outputStream__.writeInt(ScriptData.codeCount);
            for (int counter__ = 0; counter__ < ScriptData.codeCount; counter__++) {
                outputStream__.writeInt(ScriptData.codeValues[counter__]);
            }
            outputStream__.writeInt(ScriptData.valueCount);
            for (int counter__ = 0; counter__ < ScriptData.valueCount; counter__++) {
                outputStream__.writeInt(ScriptData.valueList[counter__]);
            }

            byte[] byteArray__ = byteArrayOutputStream.toByteArray();
            PMIDlet.saveRecord(saveRecordName, byteArray__);
        } catch (Exception ex__) {
        }
    }
	
	public final void showNotify() {
	}

	public final void hideNotify() {
		stopSound();
        if (state == 2 && GameScreen.state == 1)
        {
            GameScreen.restart();
        }
        keyInput.clear();
	}

	public final void paint(Graphics graphics__) {
		if(GameCanvas.running) 
		{	
			if(GameCanvas.loading) 
			{
				graphics__.setClip(0, 0, 176, 208);
				paintLoading(graphics__);
				return;
			}		
			if(dialog!=null)
			{
				dialog.paint(graphics__);
				return;
			}
			switch(state)
			{
				case 0:	
					paintTitle(graphics__);
					return;
				case 1:
					if(GameCanvas.level == 6 && GameCanvas.highscores != null)
						paintHighscores(graphics__);
					else
						paintLevelSelect(graphics__);
					return;
				case 2:
					GameScreen.paint(graphics__);
					if(this.showDebug)
						drawFps(graphics__);
					if(GameScreen.state == 1)
					{
						if(!GameScreen.needsInit)
							GameCanvas.playMusic(GameCanvas.gameMusic);
					}
					return;
				case 3:
					if(GameCanvas.splashImg != null) 
					{
						graphics__.drawImage(GameCanvas.splashImg, 88, 104, 3);	
						GameCanvas.boldFont.drawText(graphics__, new StringBuffer().append(" - ").append(GameCanvas.texts[14]).append(" - ").toString(), -5, 138, 176, 69, 3);
						return;
					}
			}
			
		 } else {
			 graphics__.setColor(-16777216);
			 graphics__.fillRect(0, 0, 176, 208);
		 }
	}

    private void paintTitle(Graphics graphics) {
        switch (introPhase) {
            case 1:
                graphics.setColor(-6369778);
                graphics.fillRect(0, 0, 176, 208);
                graphics.drawImage(zimg, zx, zy, 20);
                return;
            case 2:
                graphics.setColor(0);
                drawTriangle(graphics, zx + 85 - 13, zy + zh, 13);
                graphics.drawLine(zx - introStep, zy, zx + 85 + introStep, zy);
                graphics.drawLine(zx - introStep, zy + zh, zx + 85 + introStep, zy + zh);
                graphics.drawLine(zx, zy - introStep, zx, zy + zh + introStep);
                graphics.drawLine(zx + 85, zy - introStep, zx + 85, zy + zh + introStep);
                return;
            case 3:
                {
                    graphics.setClip(0, 0, 176, 208);
                    graphics.setColor(0);
                    int rectX;
                    int rectY;
                    int rectWidth;
                    int rectHeight;
                    // Blacks out the area around the logo one block per step
                    switch (introStep) {
                        case 0:
                            rectX = 0;
                            rectY = zy + zh;
                            rectWidth = zx;
                            rectHeight = 208 - (zy + zh);
                            break;
                        case 1:
                            rectX = zx;
                            rectY = 0;
                            rectWidth = 85;
                            rectHeight = zy;
                            break;
                        case 2:
                            rectX = zx + 85;
                            rectY = zy + zh;
                            rectWidth = 176 - (zx + 85);
                            rectHeight = 208 - (zy + zh);
                            break;
                        case 3:
                            rectX = zx + 85;
                            rectY = 0;
                            rectWidth = 176 - (zx + 85);
                            rectHeight = zy;
                            break;
                        case 4:
                            rectX = 0;
                            rectY = zy;
                            rectWidth = zx;
                            rectHeight = zh;
                            break;
                        case 5:
                            rectX = zx;
                            rectY = zy + zh;
                            rectWidth = 85;
                            rectHeight = 208 - (zy + zh);
                            break;
                        case 6:
                            rectX = 0;
                            rectY = 0;
                            rectWidth = 85;
                            rectHeight = zy;
                            break;
                        case 7:
                            rectX = zx + 85;
                            rectY = zy;
                            rectWidth = 176 - (zx + 85);
                            rectHeight = zh;
                            break;
                        default:
                            return;
                    }
                    graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
                    return;
                }
            case 4:
                graphics.setColor(0);
                drawGrid(graphics, zx, zy, zimg.getWidth(), zh);
                return;
            case 5:
                graphics.setColor(0);
                graphics.drawImage(pimg, px, py, 20);
                drawGrid(graphics, px, py, pw, ph);
                return;
            case 6:
                graphics.setColor(0);
                graphics.drawImage(pimg, px, py, 20);
                return;
            default:
                return;
        }
    }

    private static void drawTriangle(Graphics graphics, int x, int y, int size) {
        for (int row = 0; row < size; row++) {
            graphics.drawLine(x + row, y - row, x + size, y - row);
        }
    }

    private static void drawGrid(Graphics graphics, int x, int y, int width, int height) {
        int rows = height >> 1;
        for (int row = 0; row < rows; row++) {
            graphics.drawLine(x, y + (row << 1), x + width, y + (row << 1));
        }
        int columns = width >> 1;
        for (int column = 0; column < columns; column++) {
            graphics.drawLine(x + (column << 1), y, x + (column << 1), y + height);
        }
    }

    private void updateHighscoreScroll() {
        if (level != 6) {
            return;
        }
        if (scrollingUp) {
            scrollY--;
            if (scrollY < 0) {
                scrollY = 0;
            }
        }
        if (scrollingDown) {
            scrollY++;
            if (scrollY > maxScroll) {
                scrollY = maxScroll;
            }
        }
    }

    private void layoutHighscores() {
        entryHeight = highsRedImg.getHeight() + 2;
        int count = highscores.length;
        visibleEntries = (208 - displayImg.getHeight() - displayBottomImg.getHeight() - arrowsImg.getHeight() * 2 - 8) / entryHeight;
        if (visibleEntries < count) {
            highscoresScrollable = true;
        } else {
            visibleEntries = count;
            highscoresScrollable = false;
        }
        maxScroll = (count - visibleEntries) * entryHeight;
    }

    private void paintHighscores(Graphics graphics) {
        drawBackground(graphics);
        drawHeader(graphics, texts[level]);
        layoutHighscores();
        int centerY = displayImg.getHeight() + (208 - displayImg.getHeight() - displayBottomImg.getHeight() >> 1);
        int top = centerY - (visibleEntries * entryHeight >> 1);
        if (!highscoresScrollable) {
            drawHighscoreEntries(graphics, 0, top, 176);
        } else {
            graphics.setClip(0, top, 176, visibleEntries * entryHeight);
            drawHighscoreEntries(graphics, 0, top, 176);
            graphics.setClip(0, 0, 176, 208);
        }
        int upX = 88 - arrowsImg.getWidth() / 2;
        int upY = top - arrowsImg.getHeight() / 2 - 2;
        graphics.setClip(upX, upY, arrowsImg.getWidth(), arrowsImg.getHeight() / 2);
        graphics.drawImage(arrowsImg, upX, upY, 20);
        int downY = top + visibleEntries * entryHeight + 2;
        int downX = 88 - arrowsImg.getWidth() / 2;
        graphics.setClip(downX, downY, arrowsImg.getWidth(), arrowsImg.getHeight() / 2);
        graphics.drawImage(arrowsImg, downX, downY - arrowsImg.getHeight() / 2, 20);
        graphics.setClip(0, 0, 176, 208);
        drawFooter(graphics);
        drawSoftKeys(graphics, menuFlags);
    }

    private void drawHighscoreEntries(Graphics graphics, int x, int top, int width) {
        int count = highscores.length;
        for (int index = 0; index < count; index++) {
            if (highscores[index].highlighted) {
                int tileX = 0;
                while (tileX < 176) {
                    graphics.drawImage(highsGreenImg, tileX, top + index * entryHeight - scrollY, 20);
                    tileX += highsGreenImg.getWidth();
                }
            } else {
                int tileX = 0;
                while (tileX < 176) {
                    graphics.drawImage(highsRedImg, tileX, top + index * entryHeight - scrollY, 20);
                    tileX += highsRedImg.getWidth();
                }
            }
            if (highscores[index].rank == -1) {
                boldFont.drawText(graphics, "...", x, top + index * entryHeight - scrollY, width, entryHeight, 3);
            } else {
                boldFont.drawString(graphics, Integer.toString(highscores[index].rank), x + 10, top + index * entryHeight + 5 - scrollY, 20);
                boldFont.drawString(graphics, highscores[index].initials, 58, top + index * entryHeight + 5 - scrollY, 17);
                boldFont.drawString(graphics, new StringBuffer().append("").append(highscores[index].score).toString(), 166,
                        top + index * entryHeight + 5 - scrollY, 24);
                boldFont.drawText(graphics, highscores[index].name, x,
                        top + index * entryHeight + boldFont.height + boldFont.spacing + 5 - scrollY, width, 1000, 17);
            }
        }
    }

    public static void drawHeader(Graphics graphics, String title) {
        graphics.setClip(0, 0, 176, 208);
        int tileX = 0;
        while (tileX < 176) {
            graphics.drawImage(displayImg, tileX, 0, 20);
            tileX += displayImg.getWidth();
        }
        lcdFont.drawText(graphics, title, 0, 0, 176, displayImg.getHeight(), 3);
    }

    private void paintLevelSelect(Graphics graphics) {
        int arrowGap = arrowsImg.getHeight() / 4;
        int itemY = listStartY;
        int textOffset = (rowHeight >> 1) - (boldFont.height >> 1);
        drawBackground(graphics);
        if (level == 3) {
            drawHeader(graphics, PMIDlet.languageTitles[PMIDlet.languageIndex]);
        } else {
            drawHeader(graphics, texts[level]);
        }
        for (int item = scrollOffset; item <= visibleItemCount; item++) {
            if (item == cursorPos) {
                drawSelectionArrows(graphics, 88, itemY + textOffset);
            }
            graphics.setClip(0, 0, 176, 208);
            if (level == 3) {
                boldFont.drawString(graphics, PMIDlet.languageNames[item], 88, itemY + textOffset, 17);
            } else {
                boldFont.drawString(graphics, texts[currentLayout[item]], 88, itemY + textOffset, 17);
            }
            itemY += rowHeight;
        }
        if (scrollOffset > 0) {
            int upX = 88 - arrowsImg.getWidth() / 2;
            int upY = listStartY - arrowsImg.getHeight() / 2 - arrowGap;
            graphics.setClip(upX, upY, arrowsImg.getWidth(), arrowsImg.getHeight() / 2);
            graphics.drawImage(arrowsImg, upX, upY, 20);
        }
        if (visibleItemCount + 1 < currentLayout.length) {
            int downY = itemY + arrowGap;
            int downX = 88 - arrowsImg.getWidth() / 2;
            graphics.setClip(downX, downY, arrowsImg.getWidth(), arrowsImg.getHeight() / 2);
            graphics.drawImage(arrowsImg, downX, downY - arrowsImg.getHeight() / 2, 20);
        }
        graphics.setClip(0, 0, 176, 208);
        drawFooter(graphics);
        drawSoftKeys(graphics, menuFlags);
    }

    public static void drawFooter(Graphics graphics) {
        int tileX = 0;
        while (tileX < 176) {
            graphics.drawImage(displayBottomImg, tileX, 208 - displayBottomImg.getHeight(), 20);
            tileX += displayBottomImg.getWidth();
        }
    }

    public static void drawBackground(Graphics graphics) {
        graphics.setColor(2949937);
        graphics.fillRect(0, 0, 176, 104);
        if (backgroundImg != null) {
            graphics.setColor(4556709);
        }
        graphics.fillRect(0, 104, 176, 104);
        int imageY = displayImg.getHeight() + (208 - displayImg.getHeight() - displayBottomImg.getHeight()) / 2 - backgroundImg.getHeight() / 2;
        int imageX = 88 - backgroundImg.getWidth() / 2;
        graphics.drawImage(backgroundImg, imageX, imageY, 20);
    }

    private void drawSelectionArrows(Graphics graphics, int x, int y) {
        String[] labels;
        int labelIndex;
        if (level == 3) {
            labels = PMIDlet.languageNames;
            labelIndex = this.cursorPos;
        } else {
            labels = texts;
            labelIndex = currentLayout[this.cursorPos];
        }
        String label = labels[labelIndex];
        int halfWidth = boldFont.stringWidth(label.toCharArray()) >> 1;
        animationSet.drawFrame(graphics, 0, timer, x - halfWidth - 2, y, true);
        animationSet.drawFrame(graphics, 1, timer, x + halfWidth + 2, y, true);
    }

    public static void drawSoftKeys(Graphics graphics, int flags) {
        int textY = 208 - displayBottomImg.getHeight() / 2 - smallFont.height / 2 + 1;
        if ((flags & 1) == 1) {
            smallFont.drawText(graphics, texts[33], 2, textY, 172, 12, 20);
        }
        if ((flags & 2) == 2) {
            smallFont.drawText(graphics, texts[34], 2, textY, 172, 12, 24);
        }
        if ((flags & 4) == 4) {
            smallFont.drawText(graphics, texts[35], -2, textY, 172, 12, 24);
        }
        if ((flags & 8) == 8) {
            smallFont.drawText(graphics, texts[36], 2, textY, 172, 12, 24);
        }
    }

    private static void drawProgressBar(Graphics graphics, int offsetY) {
        graphics.setColor(2823249);
        graphics.fillRect(2, 200 + offsetY, 172, 6);
        graphics.setColor(-16777216);
        graphics.fillRect(4, 202 + offsetY, 166, 2);
        graphics.setColor(7434609);
        graphics.fillRect(4, 202 + offsetY, loadProgress * 168 / loadTotal, 2);
    }

    private void paintLoading(Graphics graphics) {
        int offsetY;
        if (state == 0) {
            offsetY = 0;
        } else {
            graphics.setColor(9157073);
            graphics.fillRect(0, 0, 176, 208);
            int imageY = displayImg.getHeight() + (208 - displayImg.getHeight() - displayBottomImg.getHeight()) / 2 - backgroundImg.getHeight() / 2;
            int imageX = 88 - backgroundImg.getWidth() / 2;
            graphics.drawImage(backgroundImg, imageX, imageY, 20);
            drawHeader(graphics, texts[loadingTextIndex]);
            drawFooter(graphics);
            offsetY = -(displayBottomImg.getHeight() * 2);
        }
        drawProgressBar(graphics, offsetY);
    }

    private void tick() {
        playTime += 40L;
        timer += 40L;
        processKeys();
        switch (state) {
            case 0:
                updateIntro();
                return;
            case 1:
                playMusic(menuMusic);
                GameScreen.tickTimers();
                updateHighscoreScroll();
                return;
            case 2:
                GameScreen.tickTimers();
                GameScreen.update();
                playMusic(gameMusic);
                break;
            case 3:
                if (splashStartTime == 0L) {
                    splashStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - splashStartTime > 5000L) {
                    splashImg = null;
                    state = 1;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private static void nextIntroPhase() {
        introTime = lastTime;
        introPhase++;
    }

    private void updateIntro() {
        switch (introPhase) {
            case 0:
                loadIntro();
                nextIntroPhase();
                return;
            case 1:
                if (lastTime - introTime > 1000L) {
                    nextIntroPhase();
                    return;
                }
                break;
            case 2:
                introStep++;
                if (introStep > zx && introStep > zy) {
                    nextIntroPhase();
                    introStep = 0;
                    return;
                }
                break;
            case 3:
                if (lastTime - introTime > 100L && introStep < 8) {
                    introStep++;
                    introTime = lastTime;
                }
                if (introStep >= 8 && lastTime - introTime > 1000L) {
                    nextIntroPhase();
                    return;
                }
                break;
            case 4:
                if (lastTime - introTime > 100L) {
                    nextIntroPhase();
                    return;
                }
                break;
            case 5:
                if (lastTime - introTime > 100L) {
                    nextIntroPhase();
                    return;
                }
                break;
            case 6:
                if (lastTime - introTime > 100L) {
                    nextIntroPhase();
                    return;
                }
                break;
            case 7:
                {
                    freeIntro();
                    loadResources(true);
                    keyInput.clear();
                    byte firstMenu;
                    if (PMIDlet.languageIndex != -1) {
                        setLanguage(PMIDlet.languageIndex);
                        firstMenu = 4;
                    } else {
                        PMIDlet.languageIndex = 0;
                        setLanguage(PMIDlet.languageIndex);
                        firstMenu = 3;
                    }
                    this.setScreen(firstMenu, (byte) 1);
                    state = 3;
                    break;
                }
            default:
                break;
        }
    }

    public final void setScreen(byte menu, byte flags) {
        if ((flags & 4) == 4) {
            pushMenu();
        } else {
            clearMenuStack();
        }
        cursorPos = 0;
        scrollOffset = 0;
        level = menu;
        currentLayout = menuLayouts[menu];
        menuFlags = flags;
        layoutMenu();
        if (menu == 0 && splashStartTime == 0L) {
            state = 3;
        }
    }

    private void popMenu() {
        scrollOffset = cursorStack[stackTop] >> 4;
        cursorPos = cursorStack[stackTop] & 0xf;
        level = menuStack[stackTop];
        currentLayout = menuLayouts[menuStack[stackTop]];
        menuFlags = flagsStack[stackTop];
        layoutMenu();
        stackTop--;
    }

    private void layoutMenu() {
        updateVisibleRange();
        int listHeight = (visibleItemCount - scrollOffset + 1) * rowHeight;
        listStartY = displayImg.getHeight() + (208 - displayImg.getHeight() - displayBottomImg.getHeight() >> 1) - (listHeight >> 1);
    }

    private void clearMenuStack() {
        stackTop = -1;
    }

    private void pushMenu() {
        stackTop++;
        menuStack[stackTop] = level;
        flagsStack[stackTop] = menuFlags;
        cursorStack[stackTop] = (byte) (scrollOffset << 4);
        cursorStack[stackTop] = (byte) (cursorStack[stackTop] | cursorPos & 0xf);
    }

    private void updateVisibleRange() {
        visibleItemCount = scrollOffset + 4 < currentLayout.length ? scrollOffset + 4 : currentLayout.length - 1;
    }

	private static void playMusic(int index)
	{	
		int interval = 36500;
		if(index!=currentMusic)
			stopSound();
		
		if(currentMusic==gameMusic)
			interval = 86000;
		
		if(PMIDlet.soundEnabled && System.currentTimeMillis() - lastMusicStart > interval) 
        {
			System.out.println(new StringBuffer().append("tocamos: ").append(index).toString());
			SoundManager.getInstance().stop(SoundManager.playingIndex);
			SoundManager.getInstance().play(index, false, false);
			lastMusicStart = System.currentTimeMillis();
			
			currentMusic = index;
		 }
	}
	
	private static void stopSound() 
	{
		SoundManager.getInstance().stop(SoundManager.playingIndex);
		lastMusicStart=1500L;
	}

	public final void keyPressed(int keyScanCode) {
		keyInput.press(keyScanCode);
	}

	public final void keyReleased(int keyScanCode) {
		keyInput.release(keyScanCode);
	}

    private void processKeys() {
        if (keyInput == null) {
            return;
        }
        char key = keyInput.getKey();
        switch (keyInput.eventType) {
            case 0:
                checkCheatCode(key);
                keyDown(key);
                break;
            case 1:
                keyUp(key);
                break;
            default:
                return;
        }
        keyInput.eventType = -100;
    }

    public final void keyUp(char key) {
        switch (state) {
            case 1:
                menuKeyUp(key);
                return;
            case 2:
                gameKeyUp(key);
                break;
            default:
                break;
        }
    }

    private void menuKeyUp(char key) {
        switch (key) {
            case '\u0005':
            case '2':
                scrollingUp = false;
                return;
            case '\u0006':
            case '8':
                scrollingDown = false;
                break;
            default:
                break;
        }
    }

    private static void gameKeyUp(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                Ball.launchHeld = false;
                break;
            case '\u0003':
            case '4':
                ScriptData.leftFlipper = false;
                return;
            case '\u0004':
            case '6':
                ScriptData.rightFlipper = false;
                return;
            default:
                break;
        }
    }

    private void keyDown(char key) {
        switch (state) {
            case 1:
                menuKeyDown(key);
                return;
            case 2:
                gameKeyDown(key);
                break;
            case 3:
                splashStartTime = 5000L;
                return;
            default:
                break;
        }
    }

    private void menuKeyDown(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                if (level == 6 && highscores != null) {
                    highscores = null;
                    popMenu();
                    return;
                }
                selectMenuItem(currentLayout[cursorPos]);
                break;
            case '\u0001':
            case '\t':
                switch (state) {
                    case 1:
                        if (level == 6 && highscores != null) {
                            highscores = null;
                        }
                        if (stackTop >= 0) {
                            popMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case '\u0003':
            case '4':
                return;
            case '\u0004':
            case '6':
                return;
            case '\u0005':
            case '2':
                cursorPos = cursorPos - 1 >= 0 ? cursorPos - 1 : 0;
                if (cursorPos == scrollOffset) {
                    scrollOffset = scrollOffset - 1 >= 0 ? scrollOffset - 1 : 0;
                    updateVisibleRange();
                }
                scrollingUp = true;
                return;
            case '\u0006':
            case '8':
                cursorPos = cursorPos + 1 < currentLayout.length ? cursorPos + 1 : currentLayout.length - 1;
                if (cursorPos == visibleItemCount && currentLayout.length > visibleItemCount + 1) {
                    scrollOffset = scrollOffset + 1 < currentLayout.length - 4 ? scrollOffset + 1 : currentLayout.length - 4;
                    updateVisibleRange();
                }
                scrollingDown = true;
                return;
            default:
                break;
        }
    }

    private void selectMenuItem(int item) {
        if (level == 3) {
            setLanguage(cursorPos);
            if (stackTop < 0) {
                setScreen((byte) 4, (byte) 1);
                return;
            }
            popMenu();
            return;
        }
        switch (item) {
            case 7:
                if (loadGame()) {
                    keyInput.clear();
                    setScreen((byte) 1, (byte) 5);
                    return;
                }
                stopSound();
                ScriptData.dataLength = 0;
                GameScreen.needsInit = true;
                state = 2;
                return;
            case 8:
                setScreen((byte) 2, (byte) 5);
                return;
            case 9:
                setScreen((byte) 6, (byte) 5);
                return;
            case 10:
                try {
                    if (Dialog.show(1, 0, texts[22].toCharArray(), "TITLE".toCharArray(), boldFont, this, 3) == 1) {
                        openUrl();
                        return;
                    }
                    setScreen((byte) 0, (byte) 1);
                    return;
                } catch (Exception e) {
                    break;
                }
            case 11:
                setScreen((byte) 5, (byte) 5);
                return;
            case 12:
                {
                    Dialog.show(0, 0,
                            new StringBuffer().append(texts[29]).append("\nV.").append(PMIDlet.version)
                            .append(texts[30]).toString().toCharArray(), texts[12].toCharArray(), boldFont,
                            this, 4);
                    return;
                }
            case 13:
                {
                    reportTotalTime();
                    if (Dialog.show(1, 0, texts[41].toCharArray(), texts[13].toCharArray(), boldFont, this, 3) == 1) {
                        PMIDlet.midlet.exit();
                        return;
                    }
                    return;
                }
            case 15:
                {
                    if (Dialog.show(1, 0, texts[17].toCharArray(), "TITLE".toCharArray(), boldFont, this, 3) == 1) {
                        PMIDlet.deleteRecord(saveRecordName);
                        ScriptData.dataLength = 0;
                        GameScreen.needsInit = true;
                        state = 2;
                        resetStats();
                        stopSound();
                        return;
                    }
                    return;
                }
            case 16:
                state = 2;
                GameScreen.needsInit = true;
                stopSound();
                return;
            case 18:
                if (state == 2) {
                    setScreen((byte) 4, (byte) 1);
                    return;
                }
                setScreen((byte) 4, (byte) 5);
                return;
            case 19:
                setScreen((byte) 3, (byte) 5);
                return;
            case 20:
                PMIDlet.soundEnabled = true;
                PMIDlet.saveSettings();
                if (state != 2) {
                    playMusic(menuMusic);
                }
                lastMusicStart = System.currentTimeMillis();
                if (state == 2) {
                    return;
                }
                if (stackTop >= 0) {
                    popMenu();
                    return;
                }
                setScreen((byte) 0, (byte) 1);
                return;
            case 21:
                PMIDlet.soundEnabled = false;
                PMIDlet.saveSettings();
                stopSound();
                if (state == 2) {
                    return;
                }
                if (stackTop >= 0) {
                    popMenu();
                    return;
                }
                setScreen((byte) 0, (byte) 1);
                return;
            case 23:
                setScreen((byte) 6, (byte) 4);
                if (authenticate() && fetchEntries((byte) 1)) {
                    return;
                }
                popMenu();
                return;
            case 24:
                setScreen((byte) 6, (byte) 4);
                if (authenticate() && fetchEntries((byte) 3)) {
                    return;
                }
                popMenu();
                return;
            case 25:
                {
                    Dialog.show(0, 0, texts[27].toCharArray(), texts[25].toCharArray(), boldFont, this, 4);
                    return;
                }
            case 26:
                {
                    Dialog.show(0, 0, texts[28].toCharArray(), texts[26].toCharArray(), boldFont, this, 4);
                    return;
                }
            case 32:
                {
                    runGc();
                    loadResources(false);
                    Dialog.show(0, 0, "CARGA MENU".toCharArray(), "Carga del Splash".toCharArray(), boldFont, this, 4);
                    state = 1;
                    stackTop = -1;
                    setScreen((byte) 0, (byte) 1);
                    playMusic(menuMusic);
                    return;
                }
            case 37:
                state = 2;
                return;
            case 39:
                saveGame();
                ScriptData.dataLength = 0;
                GameScreen.score = 0;
                break;
            default:
                return;
        }
        setScreen((byte) 0, (byte) 1);
    }

    private void gameKeyDown(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                Ball.launchHeld = true;
                return;
            case '\u0001':
                GameScreen.restart();
                return;
            case '\u0003':
            case '4':
                if (!GameScreen.tiltLocked) {
                    ScriptData.leftFlipper = true;
                    return;
                }
                break;
            case '\u0004':
            case '6':
                if (!GameScreen.tiltLocked) {
                    ScriptData.rightFlipper = true;
                    return;
                }
                break;
            case '\u0005':
            case '2':
                return;
            case '\u0006':
            case '8':
                return;
            case '0':
                GameScreen.checkTilt();
                break;
            case '1':
                if (cheatsEnabled) {
                    Ball.speedY = -600000;
                    return;
                }
                break;
            case '3':
                if (cheatsEnabled) {
                    GameScreen.ballsLeft++;
                    return;
                }
                break;
            case '7':
                if (cheatsEnabled) {
                    showDebug = true;
                    return;
                }
                break;
            case '9':
                return;
            default:
                break;
        }
    }

    private static int cheatSeed() {
        return ScriptData.data[2059] + seedMultiplier * 6;
    }
	
    private void checkCheatCode(char key) {
        if (cheatsEnabled) {
            return;
        }
        if (key == cheatCode[cheatIndex]) {
            cheatIndex++;
            if (cheatIndex == cheatCode.length) {
				cheatsEnabled = true;
				cheatIndex=0;
            }
        }
    }

	private static void drawFps(Graphics graphics__)
	{
		graphics__.drawString(new StringBuffer().append("").append(GameScreen.score).append("  ").append(GameScreen.ballsLeft).toString(), 10, 168, 0);
	}

	public final void gameLoop() {
		keyInput.clear();
        
		lastTime = System.currentTimeMillis();
		delta = 0;
		running=true;
		while(running)
		{
			needsRepaint=false;
            
			// Runs the logic in fixed 40 ms steps
			for(delta=(int)(delta+frameDelta()); delta>=40 && running; delta-=40)
			{
				needsRepaint=true;
				tick();
			}

			if(needsRepaint)
			{
				repaint();
				serviceRepaints();
			}
			
			try
			{
				Thread.sleep(5L);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		keyInput.clear();
	}

    public static long frameDelta() {
        long currentTime__;
        long delta__ = (currentTime__ = System.currentTimeMillis()) - lastTime;
        lastTime = currentTime__;
        elapsedTotal += delta__;
        if ((delta__ > 2000L) && (state == 2)) {
            GameScreen.restart();
        }
        return delta__ < 160L ? delta__ : 160L;
    }

    private static void writeRequest(byte list, DataOutputStream output)
            throws IOException {
        output.writeByte(list);
        HttpRequest.init();
        HttpRequest.writeHeader(output);
        output.writeByte(5);
        output.write(PMIDlet.encode(PMIDlet.deviceId));
        output.write(PMIDlet.encode(PMIDlet.version));
        output.writeInt(GameScreen.score);
        output.writeInt(cheatSeed());
    }

    private boolean readResponse(DataInputStream input)
            throws IOException {
        int playerRank = 0;
        scrollY = 0;
        byte count;
        if ((count = input.readByte()) == 0) {
            GameCanvas.highscores = new HighscoreEntry[0];
        }
        if (count != 0) {
            playerRank = input.readInt();
            GameCanvas.highscores = new HighscoreEntry[count];
            for (int i = 0; i < GameCanvas.highscores.length; i++) {
                GameCanvas.highscores[i] = new HighscoreEntry();
                GameCanvas.highscores[i].rank = input.readInt();
                GameCanvas.highscores[i].name = PMIDlet.readString(input);
                byte[] initials = new byte[3];
                input.read(initials);
                GameCanvas.highscores[i].initials = new String(initials);
                GameCanvas.highscores[i].score = input.readLong();
                GameCanvas.highscores[i].levelReached = input.readInt();
            }
            if (playerRank > count) {
                GameCanvas.highscores[(count - 1)].rank = playerRank;
            }
        }
        // A player ranked below the list is appended after a "..." row
        if (playerRank > count) {
            HighscoreEntry[] entries = new HighscoreEntry[count + 1];
            GameCanvas.highscores[(count - 1)].rank = playerRank;
            GameCanvas.highscores[(count - 1)].highlighted = true;
            for (int i = 0; i < GameCanvas.highscores.length; i++) {
                entries[i] = GameCanvas.highscores[i];
            }
            GameCanvas.highscores = entries;
            entries[(entries.length - 1)] = new HighscoreEntry();
            entries[(entries.length - 1)].name = entries[(entries.length - 2)].name;
            entries[(entries.length - 1)].score = entries[(entries.length - 2)].score;
            entries[(entries.length - 1)].highlighted = entries[(entries.length - 2)].highlighted;
            entries[(entries.length - 1)].levelReached = entries[(entries.length - 2)].levelReached;
            entries[(entries.length - 1)].initials = entries[(entries.length - 2)].initials;
            entries[(entries.length - 1)].rank = entries[(entries.length - 2)].rank;
            entries[(entries.length - 2)].rank = -1;
        } else if (playerRank > 0) {
            GameCanvas.highscores[(playerRank - 1)].highlighted = true;
        }
        return true;
    }

    private int showDialog(String text) {
        return Dialog.show(1, 0, text.toCharArray(), "TITLE".toCharArray(), GameCanvas.boldFont, this, 3);
    }

    private void showProgress(String text, Thread thread) throws Exception {
        Dialog.showWaiting(text.toCharArray(), GameCanvas.boldFont, thread, this);
    }

    private void showError(String text) {
        Dialog.show(0, 0, text.toCharArray(), "TITLE".toCharArray(), GameCanvas.boldFont, this, 3);
    }

    private static String showText(String prompt, int minLength, int maxLength) {
        return Dialog.input(prompt, GameCanvas.boldFont, PMIDlet.canvas);
    }

    private static void closeConnection(HttpRequest request) {
        if ((request != null) && (request.input != null)) {
            try {
                request.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ((request != null) && (request.connection != null)) {
            try {
                request.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }

    private boolean authenticate() {
        if (!PMIDlet.authCode.equals("")) {
            return true;
        }

        if (showDialog(GameCanvas.onlineTexts[2]) == 2) {
            return false;
        }

        HttpRequest httpRequest = null;
        cancelled: {
            try {
                boolean done = false;
                do {
                    if (done) {
                        break cancelled;
                    }
                    httpRequest = new HttpRequest(3, new ByteArrayOutputStream());
                    Thread thread = new Thread(httpRequest);
                    thread.start();
                    showProgress(GameCanvas.onlineTexts[8], thread);
                    if (httpRequest.result == 0) {
                        closeConnection(httpRequest);
                        return retrieveCode();
                    }
                    done = handleResponse(httpRequest);
                    closeConnection(httpRequest);
                } while (PMIDlet.authCode.equals(""));
                PMIDlet.saveSettings();
                return true;
            } catch (Exception e) {
                showError(new StringBuffer().append("-1: ").append(GameCanvas.onlineTexts[7]).toString());
                closeConnection(httpRequest);
                return false;
            }
        }
        closeConnection(httpRequest);
        return false;
    }

    private boolean retrieveCode() {
        PMIDlet.candidateCode = showText(GameCanvas.onlineTexts[5], 3, 14);
        if (!PMIDlet.candidateCode.equals("")) {
            return registerCode();
        }
        return false;
    }

    private boolean registerCode() {
        HttpRequest httpRequest = null;
        try {
            boolean done = false;
            while (!done) {
                httpRequest = new HttpRequest(2, new ByteArrayOutputStream());
                Thread thread = new Thread(httpRequest);
                httpRequest.output.write(PMIDlet.candidateCode.getBytes());
                thread.start();
                showProgress(GameCanvas.onlineTexts[6], thread);
                if (httpRequest.result == 0) {
                    PMIDlet.authCode = PMIDlet.candidateCode;
                    PMIDlet.saveSettings();
                    closeConnection(httpRequest);
                    return true;
                }
                done = handleResponse(httpRequest);
                closeConnection(httpRequest);
            }
        } catch (Exception e) {
            showError(new StringBuffer().append("-2: ").append(GameCanvas.onlineTexts[7]).toString());
            closeConnection(httpRequest);
            return false;
        }
        closeConnection(httpRequest);
        return false;
    }

    private boolean fetchEntries(byte list) {
        HttpRequest httpRequest = null;
        try {
            boolean done = false;
            while (!done) {
                httpRequest = new HttpRequest(0, new ByteArrayOutputStream());
                Thread thread = new Thread(httpRequest);
                DataOutputStream output = new DataOutputStream(httpRequest.output);
                writeRequest(list, output);
                thread.start();
                showProgress(GameCanvas.onlineTexts[6], thread);
                output.close();
                if (httpRequest.result == 0) {
                    boolean result = readResponse(new DataInputStream(httpRequest.input));
                    closeConnection(httpRequest);
                    return result;
                }
                done = handleResponse(httpRequest);
                closeConnection(httpRequest);
            }
        } catch (Exception e) {
            showError(new StringBuffer().append("-3: ").append(GameCanvas.onlineTexts[7]).toString());
            closeConnection(httpRequest);
            return false;
        }
        closeConnection(httpRequest);
        return false;
    }

    private boolean handleResponse(HttpRequest request)
            throws Exception {
        switch (request.result) {
            case 1:
                showError(GameCanvas.onlineTexts[9]);
                return true;
            case 2:
                showError(GameCanvas.onlineTexts[10]);
                retrieveCode();
                return true;
            case 3:
                PMIDlet.candidateCode = PMIDlet.readString(request.input).toUpperCase();
                if (showDialog(new StringBuffer().append(GameCanvas.onlineTexts[11]).append(" ").append(PMIDlet.candidateCode).toString()) == 2) {
                    retrieveCode();
                    return true;
                }
                break;
            case 4:
                PMIDlet.authCode = PMIDlet.readString(request.input).toUpperCase();
                PMIDlet.saveSettings();
                showError(new StringBuffer().append(GameCanvas.onlineTexts[13]).append(" ").append(PMIDlet.authCode).toString());
                return true;
            case 5:
                showError(GameCanvas.onlineTexts[12]);
                PMIDlet.candidateCode = "";
                return true;
            case 6:
                if (showDialog(new StringBuffer().append(String.valueOf((byte) request.input.read())).append(": ").append(GameCanvas.onlineTexts[7]).append(". ").append(GameCanvas.onlineTexts[14]).toString()) == 2) {
                    return true;
                }
                break;
            default:
                if (showDialog(new StringBuffer().append(GameCanvas.onlineTexts[7]).append(". ").append(GameCanvas.onlineTexts[14]).toString()) == 2) {
                    return true;
                }
                break;
        }
        return false;
    }

    private static void openUrl()
            throws Exception {
        try {
            int codeNumber = Integer.parseInt(PMIDlet.recoveryCode.substring(0, 3));

            byte[] codeBytes = hexToBytes(PMIDlet.recoveryCode.substring(3));


            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            DataOutputStream output = new DataOutputStream(bytes);
            output.writeShort(codeNumber);
            output.write(codeBytes);
            output.write(122);
            output.write(1);
            output.writeInt(1001);

            String parameter = PMIDlet.encodeText(PMIDlet.encodeBytes(bytes.toByteArray()), false);

            PMIDlet.midlet.platformRequest(new StringBuffer().append(PMIDlet.baseUrl).append("?dat=").append(parameter).toString());

            running = false;
            PMIDlet.running = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int index = 0; index < bytes.length; index++) {
            int position = index * 2;
            bytes[index] = (byte) Integer.parseInt(hex.substring(position, position + 2), 16);
        }
        return bytes;
    }

    public static void resetStats() {
        reportScore();
        reportStart();
        reportTotalTime();
    }

    public final void startupCheck() {
        if (!PMIDlet.online) {
            return;
        }

        if (Dialog.show(1, 0, GameCanvas.onlineTexts[0].toCharArray(), "TITLE".toCharArray(), GameCanvas.boldFont, this, 3) == 1) {
            setScreen((byte) 0, (byte) 1);

            if ((authenticate()) && (fetchEntries((byte) 1))) {
                setScreen((byte) 6, (byte) 4);
                state = 1;
                return;
            }
        } else {
            setScreen((byte) 0, (byte) 1);
        }
    }

    private static void reportScore() {
        HttpRequest.report(0L, cheatSeed(), 0, 0);
    }

    private static void reportStart() {
        HttpRequest.report(0L, 0, 1, 0);
    }

    private static void reportTotalTime() {
        HttpRequest.report(playTime, 0, 0, 0);
        playTime = 0L;
    }

    public final class HighscoreEntry {

        public int rank;
        public String initials;
        public String name;
        public long score;
        public int levelReached;
        public boolean highlighted;
    }
	
}

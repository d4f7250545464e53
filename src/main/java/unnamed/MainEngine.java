/*
 * Extends Engine, passing the string "world_domination" to its constructor, and fills static
 * fields of GameImages from key/value pairs. setScreenText handles a text with x and y
 * coordinates, and setImagePosition handles a single coordinate. Each method tests every key in
 * turn with plain ifs, not an else-if chain, but the keys are distinct literals, so at most one
 * block acts per call. Start-up enters through startApp, which hands control to a
 * VSERV_BCI_CLASS_000 built around this engine; the other methods load the start images and put
 * the intro canvas on the display.
 */
package unnamed;

import engine.Engine;

/**
 * The implementation of the game engine
 */
public class MainEngine extends Engine implements GameConfig {

    public MainEngine() {
        super("world_domination");
    }

    /**
     * Empty body: whatever arg is, nothing is released or saved here when the application is
     * destroyed.
     */
    protected void destroyApp(boolean arg) {
    }

    /**
     * Empty body: pausing keeps all state as it is.
     */
    protected void pauseApp() {
    }

    /**
     * Left empty, unlike VSERV_BCI_orgApp_Start_000 below, which calls its super version and loads
     * images.
     */
    protected void VSERV_BCI_orgApp_Start_001() {
    }

    /**
     * Stores a screen text and its position in GameImages.
     * Some positions are only parsed, not stored.
     * @param key which screen text this is
     * @param value the text; an empty text leaves the position unchanged
     */
    public final void setScreenText(String key, String value, String x, String y) {

        // The intro text itself is never stored. When value is non-null and non-empty, only y
        // reaches introY. x is still parsed first, so a malformed x throws NumberFormatException
        // before introY changes.
        if("intro".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(x);
            GameImages.introY = Integer.parseInt(y);
        }

        // The text is assigned before any coordinate check, so an empty text still replaces
        // itemsMain. For example, ("mainmenu", "", "5", "6") sets itemsMain to "" and leaves menuX
        // and menuY as they were.
        if("mainmenu".equals(key) && value != null) {
            GameImages.itemsMain = value;

            if(value.equals("") != true && value.equals("") != true) {
                // menuX is written before y is parsed. A bad y therefore throws
                // NumberFormatException with menuX already updated and menuY stale.
                GameImages.menuX = Integer.parseInt(x);
                GameImages.menuY = Integer.parseInt(y);
            }
        }

        if("pausemenu".equals(key) && value != null) {
            GameImages.itemsOptions = value;

            if(value.equals("") != true) {
                GameImages.menuItemX = Integer.parseInt(x);
                GameImages.menuItemY = Integer.parseInt(y);
            }
        }

        // Only the text is kept, in helpTextMain. When it is non-empty, x and y must still be
        // valid integers or the call throws.
        if("beforegame".equals(key) && value != null) {
            GameImages.helpTextMain = value;

            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }

        // Same pattern for this key and the next two: the text goes to creditsText, creditsTextAlt
        // or infoText, and only y is stored, in textY5, textY13 or textY26.
        if("globalwarning".equals(key) && value != null) {
            GameImages.creditsText = value;

            if(value.equals("") != true) {
                Integer.parseInt(x);
                GameImages.textY5 = Integer.parseInt(y);
            }
        }

        if("submitwarning".equals(key) && value != null) {
            GameImages.creditsTextAlt = value;

            if(value.equals("") != true) {
                Integer.parseInt(x);
                GameImages.textY13 = Integer.parseInt(y);
            }
        }

        if("aboutfugu".equals(key) && value != null) {
            GameImages.infoText = value;

            if(value.equals("") != true) {
                Integer.parseInt(x);
                GameImages.textY26 = Integer.parseInt(y);
            }
        }

        // Example: ("leftSoftKeyStr", "Menu", "2", "310") gives leftSoftKey "Menu", leftSoftKeyX 2
        // and leftSoftKeyY 310. A null x or y with a non-empty text makes Integer.parseInt throw.
        if("leftSoftKeyStr".equals(key) && value != null) {
            GameImages.leftSoftKey =  value;
            
            if(value.equals("") != true) {
                GameImages.leftSoftKeyX = Integer.parseInt(x);
                GameImages.leftSoftKeyY = Integer.parseInt(y);
            }
        }

        // Mirrors the left soft key, writing rightSoftKey and its two coordinates instead.
        if("rightSoftKeyStr".equals(key) && value != null) {
            GameImages.rightSoftKey =  value;

            if(value.equals("") != true) {
                GameImages.rightSoftKeyX = Integer.parseInt(x);
                GameImages.rightSoftKeyY = Integer.parseInt(y);
            }
        }

        // other1 and other2 store no text, only positions: other1 keeps both x and y, other2 keeps
        // just y in other2Y.
        if("other1".equals(key) && value != null) {
            if(value.equals("") != true) {
                GameImages.other1X = Integer.parseInt(x);
                GameImages.other1Y = Integer.parseInt(y);
            }
        }

        if("other2".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                GameImages.other2Y = Integer.parseInt(y);
            }
        }

        // other3 to other5 keep both text and position: menuTitle with titleX/titleY, then
        // button1Label and button2Label with their own x and y.
        if("other3".equals(key) && value != null) {
            GameImages.menuTitle =  value;

            if(value.equals("") != true) {
                GameImages.titleX = Integer.parseInt(x);
                GameImages.titleY = Integer.parseInt(y);
            }
        }

        if("other4".equals(key) && value != null) {
            GameImages.button1Label =  value;

            if(value.equals("") != true) {
                GameImages.button1X = Integer.parseInt(x);
                GameImages.button1Y = Integer.parseInt(y);
            }
        }
        
        if("other5".equals(key) && value != null) {
            GameImages.button2Label =  value;

            if(value.equals("") != true) {
                GameImages.button2X = Integer.parseInt(x);
                GameImages.button2Y = Integer.parseInt(y);
            }
        }

        // other6 through other11 write nothing to GameImages. With a non-empty value, their only
        // effect is a NumberFormatException when x or y is not an integer.
        if("other6".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }

        if("other7".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }

        if("other8".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }

        if("other9".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }

        if("other10".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }

        if("other11".equals(key) && value != null) {
            if(value.equals("") != true) {
                Integer.parseInt(x);
                Integer.parseInt(y);
            }
        }
        
    }

    /**
     * Stores an image position in GameImages.
     * Some positions are only parsed, not stored.
     * @param key which image coordinate this is
     * @param value the coordinate as text
     */
    public final void setImagePosition(String key, String value) {
        
        // A null value skips every key. The first three keys also skip the empty string, so value
        // "" leaves mapX1, mapY1 and mapX2 unchanged.
        if("_1_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.mapX1 = Integer.parseInt(value);
        }

        if("_1_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.mapY1 = Integer.parseInt(value);
        }

        if("_2_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.mapX2 = Integer.parseInt(value);
        }

        // From this key through _5_IMG_Y only null is skipped. An empty string reaches
        // Integer.parseInt and throws NumberFormatException instead of leaving the field
        // unchanged.
        if("_2_IMG_Y".equals(key) && value != null) {
            GameImages.mapY2 = Integer.parseInt(value);
        }


        // Example: ("_3_IMG_X", "40") sets mapX3 to 40. Any other key passes this block untouched.
        if("_3_IMG_X".equals(key) && value != null) {
            GameImages.mapX3 = Integer.parseInt(value);
        }

        if("_3_IMG_Y".equals(key) && value != null) {
            GameImages.mapY3 = Integer.parseInt(value);
        }

        if("_4_IMG_X".equals(key) && value != null) {
            GameImages.mapX4 = Integer.parseInt(value);
        }

        if("_4_IMG_Y".equals(key) && value != null) {
            GameImages.mapY4 = Integer.parseInt(value);
        }

        if("_5_IMG_X".equals(key) && value != null) {
            GameImages.mapX5 = Integer.parseInt(value);
        }

        if("_5_IMG_Y".equals(key) && value != null) {
            GameImages.mapY5 = Integer.parseInt(value);
        }

        // The CP0, CP1A, CP1B, CP2A and CP2B coordinates are parsed but not written anywhere.
        // Non-empty, non-numeric text throws; empty text is skipped.
        if("_CP0_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_CP0_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }


        if("_CP1A_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_CP1A_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }


        if("_CP1B_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_CP1B_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }



        if("_CP2A_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_CP2A_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }


        if("_CP2B_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_CP2B_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }


        // _BG_IMG goes to tileX and tileY; _BLUE, _GREEN and _RED fill the matching blueUpper,
        // greenUpper and redUpper pair.
        if("_BG_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.tileX = Integer.parseInt(value);
        }

        if("_BG_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.tileY = Integer.parseInt(value);
        }


        if("_BLUE_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.blueUpperX = Integer.parseInt(value);
        }

        if("_BLUE_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.blueUpperY = Integer.parseInt(value);
        }


        if("_GREEN_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.greenUpperX = Integer.parseInt(value);
        }

        if("_GREEN_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.greenUpperY = Integer.parseInt(value);
        }


        if("_RED_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.redUpperX = Integer.parseInt(value);
        }

        if("_RED_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.redUpperY = Integer.parseInt(value);
        }


        // END and SHADOW coordinates, like NUMBERS, MENU and LOADING further down, only need to
        // parse; no field receives them.
        if("_END_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_END_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }


        if("_SHADOW_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_SHADOW_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }


        // Panel positions are stored as panel2X/panel2Y and panel3X/panel3Y. Empty text keeps the
        // previous value.
        if("_PANEL2_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.panel2X = Integer.parseInt(value);
        }

        if("_PANEL2_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.panel2Y = Integer.parseInt(value);
        }


        if("_PANEL3_IMG_X".equals(key) && value != null && value.equals("") != true) {
            GameImages.panel3X = Integer.parseInt(value);
        }

        if("_PANEL3_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            GameImages.panel3Y = Integer.parseInt(value);
        }

        if("NUMBERS_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("NUMBERS_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_MENU_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_MENU_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_LOADING_IMG_X".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        if("_LOADING_IMG_Y".equals(key) && value != null && value.equals("") != true) {
            Integer.parseInt(value);
        }

        // From here to the end only null is skipped. An empty string for _INTRO_IMG or any OTHER
        // key throws NumberFormatException.
        if("_INTRO_IMG_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("_INTRO_IMG_Y".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        // For OTHER1 to OTHER6 the X key is only parsed. The Y key is stored in the matching
        // otherImageNY field, e.g. ("OTHER4_Y", "120") sets otherImage4Y to 120.
        if("OTHER1_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER1_Y".equals(key) && value != null) {
            GameImages.otherImage1Y = Integer.parseInt(value);
        }

        if("OTHER2_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER2_Y".equals(key) && value != null) {
            GameImages.otherImage2Y = Integer.parseInt(value);
        }

        if("OTHER3_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER3_Y".equals(key) && value != null) {
            GameImages.otherImage3Y = Integer.parseInt(value);
        }

        if("OTHER4_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER4_Y".equals(key) && value != null) {
            GameImages.otherImage4Y = Integer.parseInt(value);
        }

        if("OTHER5_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER5_Y".equals(key) && value != null) {
            GameImages.otherImage5Y = Integer.parseInt(value);
        }

        if("OTHER6_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER6_Y".equals(key) && value != null) {
            GameImages.otherImage6Y = Integer.parseInt(value);
        }

        // OTHER7 to OTHER9 write no field; both coordinates are only parsed.
        if("OTHER7_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER7_Y".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER8_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER8_Y".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER9_X".equals(key) && value != null) {
            Integer.parseInt(value);
        }

        if("OTHER9_Y".equals(key) && value != null) {
            Integer.parseInt(value);
        }
            
    }

    /**
     * Creates the intro canvas and makes it current.
     */
    public final void showStartScreen() {
        // Each call builds a new GameCanvas over model, with null as its second argument, and
        // replaces the previous introScreen reference before showing it.
        introScreen = new GameCanvas(model, null);
        display.setCurrent(introScreen);
    }

    /**
     * The base start-up runs first; the loading and intro images are loaded only after it returns.
     */
    public void VSERV_BCI_orgApp_Start_000() {
        super.VSERV_BCI_orgApp_Start_000();
        // Both images are loaded through ImageLoader from the root of the resource path and kept
        // in static GameImages fields for later screens to use.
        GameImages.loadingImage = ImageLoader.load("/loading.png");
        GameImages.introImage = ImageLoader.load("/intro.png");
        // Splash and OptionsScreen are constructed only after both images are loaded into
        // GameImages.
        Splash logoscr = new Splash();
        OptionsScreen optscr = new OptionsScreen();
    }

    /**
     * Hands the start-up over to VSERV_BCI_CLASS_000.
     */
    protected void startApp() {
        // startApp does no set-up of its own: it builds VSERV_BCI_CLASS_000 around this engine and
        // calls showAtStart, so start-up continues from there.
        VSERV_BCI_CLASS_000 splash = new VSERV_BCI_CLASS_000(this);
        splash.showAtStart();
    }
}

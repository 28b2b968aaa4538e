/*
 * Full-screen canvas for a themed reader that moves through four screens kept in state: splash
 * logos (0), a sound prompt (1), a carousel menu built from a MenuTree (2) and a scrolling article
 * (3). A thread in run() repaints with frames padded to at least 10 ms. paint() does more than
 * draw: it advances the splash, consumes the key flags that keyPressed, keyRepeated and
 * keyReleased set, runs scroll animations and triggers the automatic key lock. Pointer handlers
 * turn taps and drags into the same key codes. Menu actions load an article through Config, or
 * start a second thread on run() that downloads one; wrapText splits its text into lines and image
 * slots that paint() draws clipped between the top and bottom bars.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import net.melrenor.infinity.main.Infinity;

public final class MainScreen extends Canvas implements Runnable
{

   private Infinity app;
   /**
    * Left at 0, the elapsed time exceeds both splash limits and the first frame moves straight to
    * the sound prompt.
    */
   public long splashStartTime;
   /**
    * Cleared by the exit menu action or by the back key at the menu root; the frame loop in run()
    * then ends and calls app.destroyApp(true).
    */
   private boolean running;
   private final int width;
   private final int height;
   /**
    * Screen selector read by paint() and the key handlers: 0 splash, 1 sound prompt, 2 menu
    * carousel, 3 article reader.
    */
   private int state;
   /**
    * Theme images by slot: 0 producer logo, 1 static background, 2 top bar, 3 bottom bar, 4
    * key-lock icon, 5 shadow under the top bar, 6 soft-key highlight, 7 app logo, 8 left arrow, 9
    * right arrow. Layout code measures from the heights of slots 2, 3 and 4.
    */
   private Image[] images = new Image[10];
   /**
    * Three screen-sized backgrounds cycled by drawBackground; loaded only when changing
    * backgrounds is enabled.
    */
   private Image[] backgroundImages = new Image[3];
   private Sprite busySprite;
   private String[] softKeyLabels = new String[2];
   private String title;
   /**
    * One ARGB value per screen pixel, all black with the configured alpha; drawCover blends it
    * over the background to dim it.
    */
   private int[] coverPixels;
   private String clockText;
   private boolean autoScroll = false;
   /**
    * Held flags set by keyPressed. In state 3 paint() clears each one after a single use, so a
    * press gives one step. In state 2, prev and next stay set until keyReleased, so a held key
    * keeps stepping the carousel.
    */
   private boolean pageDownHeld;
   private boolean pageUpHeld;
   private boolean prevHeld;
   private boolean nextHeld;
   private boolean leftSoftHeld;
   private boolean rightSoftHeld;
   /**
    * Background music player; playMusic stops the previous one before replacing it.
    */
   private Player player;
   private VolumeControl volumeControl;
   /**
    * Level passed to the VolumeControl, 0 to 100; set to 100 by the constructor.
    */
   private int volume;
   private MenuTree menuTree;
   /**
    * One-based focus in the menu; it wraps between 1 and lines.length, and child lookups use
    * currentIndex - 1.
    */
   private int currentIndex;
   /**
    * Shared between screens: menu labels from rebuildMenu in state 2, wrapped article lines from
    * wrapText in state 3.
    */
   private String[] lines;
   /**
    * Frame order for the 16x16 busy sprite, so its image must hold at least eight frames.
    */
   private final int[] frameSequence = new int[]
      {
         0, 1, 2, 3, 4, 5, 6, 7
      };
   /**
    * paint() draws the busy sprite while this is set.
    */
   private boolean playingSound;
   private Config config;
   /**
    * Article data: [0][0] is the title and [1][0] the body text that wrapText splits.
    */
   private String[][] newsData;
   /**
    * One-shot signal for paint(): the next reader frame wraps the body and sets the labels, then
    * clears it.
    */
   private boolean newsLoaded = false;
   /**
    * Vertical text offset in pixels: 0 at the top and negative as the text moves up; paint()
    * clamps it to the article's range.
    */
   private int scrollY;
   /**
    * System font used both to measure lines in wrapText and to draw them in paint(), so line
    * widths and the 2-pixel line spacing agree.
    */
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Carousel for the current menu level, rebuilt by every rebuildMenu call.
    */
   private Carousel menuWidget;
   /**
    * Bitmap font for titles, labels and the clock; drawFooter swaps in the clock font while locked
    * and then reloads the main one.
    */
   private BitmapFont textRenderer;
   /**
    * Images placed by wrapText, each with its vertical span in article coordinates.
    */
   private ImageItem[] imageItems;
   /**
    * lastVisibleIndex, lineCount and visibleLineCount are written late in each reader frame and
    * read by drawScrollbar early in the next, so the scrollbar lags one frame.
    */
   private int lastVisibleIndex;
   private int lineCount;
   private int visibleLineCount;
   /**
    * Chooses what run() does when a thread enters it; handleAction sets it before starting the
    * download thread.
    */
   private boolean fetchingNews = false;
   /**
    * While set, keyPressed ignores every key but star and paint() draws the lock overlay.
    */
   private boolean locked = false;
   /**
    * Start of the current star hold; 0 means no hold is being timed.
    */
   private long starPressTime = 0;
   /**
    * Time of the last key release in the reader; drives auto-lock and scrollbar visibility, and 0
    * disables auto-lock.
    */
   private long lastReleaseTime = 0;
   private long lastRepeatTime = 0;
   /**
    * Milliseconds each background stays before the next cross-fade.
    */
   private long backgroundInterval = 60000;
   private long backgroundChangeTime = 0;
   private boolean changingBackgrounds = false;
   private int lastPointerY;
   private boolean repeatUpHeld = false;
   private boolean repeatDownHeld = false;
   private boolean repeatPrevHeld = false;
   private boolean repeatNextHeld = false;
   private int backgroundIndex = 0;
   private int previousBackgroundIndex = 0;
   /**
    * Alpha of the outgoing background during a cross-fade; it drops by 75 per frame from 255.
    */
   private int backgroundAlpha = 255;
   private boolean fadingBackground = false;
   private Image fadeImage = null;
   /**
    * Decelerating step table. A page scroll moves twice each entry over ten frames, 2 × 110 = 220
    * pixels. The middle entry, 10, is the per-frame speed for a repeating up or down key, and the
    * first entry, 20, is the speed for a repeating left or right key.
    */
   private int[] scrollSteps =
   {
      20, 18, 16, 14, 12, 10, 8, 6, 4, 2
   };
   /**
    * Line-scroll steps: 6+5+4+3+2+1 = 21 pixels over six frames.
    */
   private int[] smallScrollSteps =
   {
      6, 5, 4, 3, 2, 1
   };
   /**
    * Shared frame counter for the four scroll animations; paint() runs at most one of them per
    * frame, and each animation resets the counter to 0 when its table ends.
    */
   private int scrollStep = 0;
   private boolean smallScrollDown = false;
   private boolean smallScrollUp = false;
   private boolean bigScrollDown = false;
   private boolean bigScrollUp = false;
   /**
    * Auto-scroll speeds in pixels per frame, indexed by autoScrollSpeedIndex.
    */
   private int[] autoScrollSpeeds =
   {
      1, 2, 3, 4, 5, 6
   };
   private int autoScrollSpeedIndex = 0;

   /**
    * Loads the configuration, the menu and every theme image up front, so a missing image resource
    * throws out of the constructor. Width and height are read after setFullScreenMode(true), so
    * images are scaled to the full-screen size.
    */
   public MainScreen(Infinity app) throws Exception
   {
      setFullScreenMode(true);
      this.app = app;
      width = getWidth();
      height = getHeight();
      running = true;
      // Starts in the splash with the first menu entry focused.
      state = 0;
      volume = 100;
      currentIndex = 1;
      playingSound = false;
      config = new Config("theme.properties");
      menuTree = new MenuTree(config.getProperty("infy.main.name"));
      menuTree.loadMenu(config.hierarchyFolder
                        + config.getProperty("infy.main.hierarchy"));

      InputStream is = getClass().getResourceAsStream(
                          "/net/melrenor/infinity/core/producer/Producer.png");
      // The buffer holds 2550 bytes, and the loop ends when read returns 0 (buffer full) or -1
      // (end of stream). Only a 2548-byte logo passes the check below: a larger file fills all
      // 2550 bytes and a smaller one leaves len short.
      byte[] data = new byte[2550];
      int len = 0;
      int read;

      while ((read = is.read(data, len, data.length - len)) > 0)
      {
         len += read;
      }

      is.close();

      // the producer logo must have exactly the expected size
      if (len != data.length - 2)
      {
         throw new Exception();
      }

      images[0] = Image.createImage(data, 0, len);
      images[1] = ImageUtils.scale(Image.createImage(
                                      config.systemImagesFolder + config.getProperty("infy.ui.background")),
                                   width, height);
      // Top bar flipped vertically and scaled to 14 pixels high; article and scrollbar layout
      // measure from this height.
      images[2] = ImageUtils.flipVertical(ImageUtils.scale(Image.createImage(
                                                             config.systemImagesFolder + config.getProperty(
                                                                "infy.ui.topbar")), width, 14));
      images[3] = ImageUtils.scale(Image.createImage(
                                      config.systemImagesFolder + config.getProperty("infy.ui.botbar")),
                                   width, 14);
      images[4] = Image.createImage(config.systemImagesFolder
                                    + config.getProperty("infy.ui.keylock"));
      // Shadow strip, 5 pixels high, drawn just below the top bar by drawHeader.
      images[5] = ImageUtils.fadeAlpha(ImageUtils.scale(Image.createImage(
                                          config.systemImagesFolder + config.getProperty("infy.ui.shadowimage")), width, 5), 175, 65);
      // Highlight of 48 × 15 pixels drawn behind a pressed soft key; drawFooter's dividers at x 48
      // and 49 line up with its width.
      images[6] = ImageUtils.scale(Image.createImage(
                                      config.systemImagesFolder + config.getProperty("infy.ui.barhover")),
                                   48, 15);
      images[7] = Image.createImage(config.systemImagesFolder
                                    + config.getProperty("infy.ui.logo"));
      images[8] = Image.createImage(config.systemImagesFolder
                                    + config.getProperty("infy.ui.leftarrow"));
      images[9] = Image.createImage(config.systemImagesFolder
                                    + config.getProperty("infy.ui.rightarrow"));
      busySprite = new Sprite(Image.createImage(config.systemImagesFolder
                              + config.getProperty("infy.ui.busysprite")), 16, 16);
      busySprite.setFrameSequence(frameSequence);

      String backgroundEnabled = config.getProperty(
                                    "infy.ui.changedbackgroundenabled");

      // Only the exact value "true" turns on background cycling.
      if (backgroundEnabled.equals("true"))
      {
         changingBackgrounds = true;
      }

      if (changingBackgrounds)
      {
         backgroundImages[0] = ImageUtils.scale(Image.createImage(
                                                   config.systemImagesFolder + config.getProperty(
                                                      "infy.ui.changedbackground1")), width, height);
         backgroundImages[1] = ImageUtils.scale(Image.createImage(
                                                   config.systemImagesFolder + config.getProperty(
                                                      "infy.ui.changedbackground2")), width, height);
         backgroundImages[2] = ImageUtils.scale(Image.createImage(
                                                   config.systemImagesFolder + config.getProperty(
                                                      "infy.ui.changedbackground3")), width, height);
      }

      // One int per pixel: a 176 × 208 screen needs 36,608 entries.
      coverPixels = new int[width * height];

      int intensity = Integer.parseInt(config.getProperty("infy.ui.cover.entensity"));

      for (int k = 0; k < coverPixels.length; ++k)
      {
         // Only the low eight bits of intensity survive the shift into the alpha byte, so 0 to 255
         // is the useful range; 128 gives 0x80000000, half-transparent black.
         coverPixels[k] = intensity << 24;
      }

      textRenderer = new BitmapFont(config.fontsFolder
                                    + config.getProperty("infy.ui.font.main"));
      // Starts the first background interval from construction.
      backgroundChangeTime = System.currentTimeMillis();
   }

   /**
    * Has two jobs, chosen by fetchingNews when a thread enters. When the flag is set, as
    * handleAction does before starting a thread, run() downloads one article and returns.
    * Otherwise it is the frame loop, which runs until running is cleared.
    */
   public final void run()
   {
      if (fetchingNews)
      {
         try
         {
            HttpConnection hc = (HttpConnection) Connector.open(
                                   "http://content.example/latest/online.cba");
            // Sends the request before the body is opened; the returned status code is not used.
            hc.getResponseCode();

            DataInputStream dataIs = hc.openDataInputStream();

            // The body starts with a 4-byte int that is skipped, followed by two strings in
            // DataInput modified UTF-8: the title, then the text. They overwrite the placeholder
            // article that handleAction loaded.
            dataIs.readInt();
            newsData[0][0] = dataIs.readUTF();
            newsData[1][0] = dataIs.readUTF();
            dataIs.close();
            hc.close();

            // Same switch to the reader as a local read; newsLoaded makes the next frame wrap the
            // downloaded text.
            title = newsData[0][0];
            scrollY = 0;
            state = 3;
            newsLoaded = true;
            fetchingNews = false;
         }
         catch (Exception e)
         {
            // On any failure the placeholder article stays on screen and the download is not
            // retried.
            fetchingNews = false;
         }
      }
      else
      {
         while (running)
         {
            long currentTime = System.currentTimeMillis();
            // serviceRepaints makes paint() run before the timing is measured, so the frame time
            // includes drawing.
            repaint();
            serviceRepaints();
            System.gc();

            long frameDuration = System.currentTimeMillis() - currentTime;

            // Pads each frame to at least 10 ms: a 4 ms frame sleeps 6 ms, and a 12 ms frame only
            // yields.
            if (10L > frameDuration)
            {
               try
               {
                  Thread.sleep(10L - frameDuration);
               }
               catch (Exception exception)
               {
               }
            }
            else
            {
               Thread.yield();
            }
         }

         // Reached only after running is cleared.
         app.destroyApp(true);
      }
   }

   /**
    * Acts only in the reader. lastPointerY is set by pointerPressed and not updated here, so
    * direction is measured from the touch-down point. Dragging up sends the down code -2 and
    * dragging down sends the up code -1; the held flag stops a resend until paint() consumes it.
    */
   protected final void pointerDragged(int x, int y)
   {
      if (state == 3)
      {
         if (lastPointerY > y)
         {
            if (!pageDownHeld)
            {
               keyPressed(-2);
               pageDownHeld = true;
            }
         }
         else
         {
            if (lastPointerY < y)
            {
               // Unlock gesture: start in the band from half an icon above the screen centre down
               // to the centre, then drag down further than the icon is tall. With a 208-pixel
               // screen and a 40-pixel icon, start between y 84 and 104 and drag more than 40
               // pixels. The unlock runs before keyPressed, so the same drag also scrolls.
               if (locked && y - lastPointerY > images[4].getHeight()
                   && lastPointerY > height / 2 - images[4].getHeight() / 2
                   && lastPointerY < height / 2)
               {
                  locked = false;
               }

               if (!pageUpHeld)
               {
                  keyPressed(-1);
                  pageUpHeld = true;
               }
            }
         }
      }
   }

   /**
    * Maps taps to key codes in any state: the left label area to -6, the right label area to -7,
    * and the left and right arrow images at mid-height to -3 and -4. It also records y as the
    * reference for drags and for the release.
    */
   protected final void pointerPressed(int x, int y)
   {
      // The label hit box runs from x 1 to the label width plus 3, within the bottom font height
      // plus 2 pixels.
      if (x > 0 && x < textRenderer.stringWidth(softKeyLabels[0]) + 3 && y < height
          && y > height - textRenderer.getHeight() - 2)
      {
         keyPressed(-6);
      }

      if (x > width - textRenderer.stringWidth(softKeyLabels[1]) - 3 && x < width - 3
          && y < height && y > height - textRenderer.getHeight() - 2)
      {
         keyPressed(-7);
      }

      if (x > 0 && x < images[8].getWidth() && y < height / 2
          + images[8].getHeight() / 2 && y > height / 2 - images[8].getHeight() / 2)
      {
         keyPressed(-3);
      }

      if (x > width - images[9].getWidth() && x < width && y < height / 2
          + images[9].getHeight() / 2 && y > height / 2 - images[9].getHeight() / 2)
      {
         keyPressed(-4);
      }

      lastPointerY = y;
   }

   /**
    * Undoes what pointerPressed and pointerDragged set by sending the matching keyReleased codes;
    * in the reader it compares y with the touch-down point to pick the direction.
    */
   protected final void pointerReleased(int x, int y)
   {
      if (state == 3)
      {
         if (lastPointerY > y)
         {
            keyReleased(-2);
         }
         else
         {
            if (lastPointerY < y)
            {
               keyReleased(-1);
            }
         }
      }

      if (x > 0 && x < textRenderer.stringWidth(softKeyLabels[0]) + 3 && y < height
          && y > height - textRenderer.getHeight() - 2)
      {
         keyReleased(-6);
      }

      if (x > width - textRenderer.stringWidth(softKeyLabels[1]) - 3 && x < width - 3
          && y < height && y > height - textRenderer.getHeight() - 2)
      {
         keyReleased(-7);
      }

      if (x > 0 && x < images[8].getWidth() && y < height / 2
          + images[8].getHeight() / 2 && y > height / 2 - images[8].getHeight() / 2)
      {
         keyReleased(-3);
      }

      if (x > width - images[9].getWidth() && x < width && y < height / 2
          + images[9].getHeight() / 2 && y > height / 2 - images[9].getHeight() / 2)
      {
         keyReleased(-4);
      }
   }

   /**
    * Sets held flags for the direction keys, and acts at once on select, the soft keys and the
    * jump keys, depending on state. While locked, only star is handled.
    */
   protected final void keyPressed(int keyCode)
   {
      if (!locked)
      {
         switch (keyCode)
         {
            case -1:
            case UP:
            case KEY_NUM2:
               pageUpHeld = true;
               break;
            case -2:
            case DOWN:
            case KEY_NUM8:
               pageDownHeld = true;
               break;
            case -3:
            case LEFT:
            case KEY_NUM4:
               prevHeld = true;
               break;
            case -4:
            case RIGHT:
            case KEY_NUM6:
               nextHeld = true;
               break;
            case -5:
            case FIRE:
            case KEY_NUM5:
               // The state checks run in the order 3, 2, 1, and each branch can only move to a
               // later state, so one press never passes through two screens.
               if (state == 3)
               {
                  autoScroll = !autoScroll;
               }

               if (state == 2)
               {
                  // A true result hands the focused child, at zero-based index currentIndex - 1,
                  // to handleAction; otherwise focus returns to entry 1.
                  if (menuTree.select(currentIndex))
                  {
                     try
                     {
                        handleAction(menuTree.getCurrentNode().getChild(currentIndex - 1));
                     }
                     catch (IOException e)
                     {
                        e.printStackTrace();
                     }
                  }
                  else
                  {
                     currentIndex = 1;
                  }

                  // At the root the right soft key exits and below it goes back, so its label
                  // follows the path depth.
                  if (menuTree.getPath().depth() == 0)
                  {
                     softKeyLabels[0] = "ВЫБОР";
                     softKeyLabels[1] = "ВЫХОД";
                  }
                  else
                  {
                     softKeyLabels[0] = "ВЫБОР";
                     softKeyLabels[1] = "НАЗАД";
                  }

                  // Skipped when handleAction has opened the reader, which sets its own title, and
                  // for the exit entry.
                  if (state != 3 && !menuTree.getCurrentNode().getChild(
                            currentIndex - 1).getAction().equals("DEF_ACTN_EXIT"))
                  {
                     title = menuTree.getCurrentNode().getLabel();
                  }

                  rebuildMenu();
               }

               // Select on the sound prompt starts the looping theme music, then opens the menu.
               if (state == 1)
               {
                  playingSound = true;
                  playMusic(config.bgsoundFolder
                            + config.getProperty("infy.main.sound"));
                  playingSound = false;
                  title = menuTree.getTitle();
                  softKeyLabels[0] = "ВЫБОР";
                  softKeyLabels[1] = "ВЫХОД";
                  rebuildMenu();
                  // Set last so this press does not also run the menu branch above.
                  state = 2;
               }
               break;
            // Same menu and sound-prompt handling as select, but without the auto-scroll toggle in
            // the reader; it also sets leftSoftHeld for the footer highlight.
            case -6:
               if (state == 2)
               {
                  if (menuTree.select(currentIndex))
                  {
                     try
                     {
                        handleAction(menuTree.getCurrentNode().getChild(currentIndex - 1));
                     }
                     catch (IOException e)
                     {
                        e.printStackTrace();
                     }
                  }
                  else
                  {
                     currentIndex = 1;
                  }

                  if (menuTree.getPath().depth() == 0)
                  {
                     softKeyLabels[0] = "ВЫБОР";
                     softKeyLabels[1] = "ВЫХОД";
                  }
                  else
                  {
                     softKeyLabels[0] = "ВЫБОР";
                     softKeyLabels[1] = "НАЗАД";
                  }

                  if (state != 3 && !menuTree.getCurrentNode().getChild(
                            currentIndex - 1).getAction().equals("DEF_ACTN_EXIT"))
                  {
                     title = menuTree.getCurrentNode().getLabel();
                  }

                  rebuildMenu();
               }

               if (state == 1)
               {
                  playingSound = true;
                  playMusic(config.bgsoundFolder
                            + config.getProperty("infy.main.sound"));
                  playingSound = false;
                  title = menuTree.getTitle();
                  softKeyLabels[0] = "ВЫБОР";
                  softKeyLabels[1] = "ВЫХОД";
                  rebuildMenu();
                  state = 2;
               }

               leftSoftHeld = true;
               break;
            case -7:
            case -11:
               // Back. At the menu root it stops the app. Otherwise focus returns to the entry the
               // current level was opened from, and one level is popped. On the sound prompt it
               // opens the menu without music. rightSoftHeld also tells the reader's next frame to
               // return to the menu.
               if (state == 2)
               {
                  if (menuTree.getPath().depth() == 0)
                  {
                     running = false;
                     // Leaves the switch before rightSoftHeld is set.
                     break;
                  }

                  currentIndex = menuTree.getPath().getIndex();
                  menuTree.getPath().pop();

                  if (menuTree.getPath().depth() > 0)
                  {
                     title = menuTree.getCurrentNode().getLabel();
                  }
                  else
                  {
                     title = menuTree.getTitle();
                  }

                  rebuildMenu();

                  if (menuTree.getPath().depth() == 0)
                  {
                     softKeyLabels[0] = "ВЫБОР";
                     softKeyLabels[1] = "ВЫХОД";
                  }
                  else
                  {
                     softKeyLabels[0] = "ВЫБОР";
                     softKeyLabels[1] = "НАЗАД";
                  }
               }

               if (state == 1)
               {
                  title = menuTree.getTitle();
                  softKeyLabels[0] = "ВЫБОР";
                  softKeyLabels[1] = "ВЫХОД";
                  rebuildMenu();
                  state = 2;
               }

               rightSoftHeld = true;
               break;
            case KEY_STAR:
               // Starts the star hold that keyRepeated times against config.keyLockTime.
               starPressTime = System.currentTimeMillis();

               if (System.currentTimeMillis() - starPressTime >= config.keyLockTime)
               {
                  locked = !locked;
               }

               break;
            case KEY_NUM1:

               if (state == 3)
               {
                  // Jump to the top of the article.
                  scrollY = 0;
               }

               break;
            case KEY_NUM7:

               if (state == 3)
               {
                  // Jump near the end. With 30 lines of a 12-pixel font on a 208-pixel screen this
                  // gives -(29 × 14) + 156 = -250; paint() then clamps it.
                  scrollY = -(lines.length - 1) * (font.getHeight() + 2) + height * 3 / 4;
               }

               break;
            case KEY_NUM0:
            case KEY_NUM3:
            case KEY_NUM9:
            default:
               break;
         }
      }
      else
      {
         // While locked, star is the only key acted on; toggling the lock here also stops
         // auto-scroll.
         if (keyCode == KEY_STAR)
         {
            starPressTime = System.currentTimeMillis();

            if (System.currentTimeMillis() - starPressTime >= config.keyLockTime)
            {
               locked = !locked;

               if (autoScroll)
               {
                  autoScroll = false;
               }
            }
         }
      }
   }

   /**
    * Repeating direction keys set flags that scroll every frame until release, and holding star
    * for config.keyLockTime toggles the lock. paint() also calls this with star to lock the reader
    * automatically. The first call starts the timer, so the lock comes keyLockTime after
    * autoKeyLockTime has passed without a release.
    */
   protected final void keyRepeated(int keyCode)
   {
      // While locked, only star repeats, as only star is pressed.
      if (locked && keyCode != KEY_STAR)
      {
         return;
      }

      switch (keyCode)
      {
         case -1:
         case UP:
         case KEY_NUM2:
            repeatUpHeld = true;
            break;
         case -2:
         case DOWN:
         case KEY_NUM8:
            repeatDownHeld = true;
            break;
         case -3:
         case LEFT:
         case KEY_NUM4:
            repeatPrevHeld = true;
            break;
         case -4:
         case RIGHT:
         case KEY_NUM6:
            repeatNextHeld = true;
            break;
         case KEY_STAR:
            // A hold that began without a keyPressed, such as the automatic call from paint(),
            // starts its timer here.
            if (starPressTime == 0)
            {
               starPressTime = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - starPressTime >= config.keyLockTime)
            {
               locked = !locked;
               // Resetting both times means a new hold is needed for the next toggle, and it stops
               // paint() from calling this again.
               starPressTime = 0;
               lastReleaseTime = 0;

               if (autoScroll)
               {
                  autoScroll = false;
               }
            }

            break;
         default:
            break;
      }

      if (state == 3 && !locked)
      {
         // Keeps the scrollbar visible while a key repeats in the reader.
         lastRepeatTime = System.currentTimeMillis();
      }
   }

   /**
    * Also called by pointerReleased. Clears both the press flag and the repeat flag for a
    * direction.
    */
   public final void keyReleased(int keyCode)
   {
      switch (keyCode)
      {
         case -1:
         case UP:
         case KEY_NUM2:
            pageUpHeld = false;
            repeatUpHeld = false;
            break;
         case -2:
         case DOWN:
         case KEY_NUM8:
            pageDownHeld = false;
            repeatDownHeld = false;
            break;
         case -3:
         case LEFT:
         case KEY_NUM4:
            prevHeld = false;
            repeatPrevHeld = false;
            break;
         case -4:
         case RIGHT:
         case KEY_NUM6:
            nextHeld = false;
            repeatNextHeld = false;
            break;
         default:
            break;
         case -6:
            leftSoftHeld = false;
            break;
         case -7:
         case -11:
            rightSoftHeld = false;
            break;
         case KEY_STAR:
            // Releasing star ends the hold, so the lock needs one continuous press.
            starPressTime = 0;
            break;
      }

      if (state == 3 && !locked)
      {
         // Restarts both the auto-lock timer and the scrollbar timer.
         lastReleaseTime = System.currentTimeMillis();
      }
   }

   /**
    * Called once per frame by the frame loop. Clears to white and draws the current screen;
    * screens 1 to 3 layer background, dimming cover, content, header and footer. The lock overlay
    * and the busy sprite are drawn after the switch, over every screen.
    */
   protected final void paint(Graphics graphics)
   {
      graphics.setFont(font);
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, width, height);
      // Colour properties are parsed on every frame; a non-numeric value throws
      // NumberFormatException out of paint().
      textRenderer.setColor(
         Integer.parseInt(config.getProperty("infy.ui.font.main.alpha")),
         Integer.parseInt(config.getProperty("infy.ui.font.main.r")),
         Integer.parseInt(config.getProperty("infy.ui.font.main.g")),
         Integer.parseInt(config.getProperty("infy.ui.font.main.b")));

      switch (state)
      {
         case 0:
            // splashStartTime is set from outside. The producer logo shows for splashTime ms and
            // the app logo for the next splashTime ms, both centred.
            if (System.currentTimeMillis() - splashStartTime < config.splashTime)
            {
               // With a splashTime of 2000 ms, the producer logo shows from 0 to 2 s and the app
               // logo from 2 to 4 s.
               graphics.drawImage(images[0], width / 2, height / 2,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
            else if (System.currentTimeMillis() - splashStartTime < config.splashTime << 1)
            {
               graphics.drawImage(images[7], width / 2, height / 2,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
            else
            {
               // That frame shows only the white fill; the prompt appears on the next one.
               title = "ЗВУКОВЫЕ ОПЦИИ";
               softKeyLabels[0] = "ДА";
               softKeyLabels[1] = "НЕТ";
               state = 1;
            }

            break;
         case 1:
            drawBackground(graphics);
            drawCover(graphics);
            drawHeader(graphics);
            textRenderer.setColor(
               Integer.parseInt(config.getProperty("infy.ui.font.main.alpha")),
               Integer.parseInt(config.getProperty("infy.ui.font.main.r")),
               Integer.parseInt(config.getProperty("infy.ui.font.main.g")),
               Integer.parseInt(config.getProperty("infy.ui.font.main.b")));
            textRenderer.drawString(graphics, "ВКЛЮЧИТЬ ЗВУК?", width / 2
                                    - textRenderer.stringWidth("ВКЛЮЧИТЬ ЗВУК?") / 2, height / 2
                                    - textRenderer.getHeight());

            if (!locked)
            {
               drawFooter(graphics, false);
            }

            break;
         case 2:
            drawBackground(graphics);
            drawCover(graphics);
            drawHeader(graphics);
            // Drawn with the index before any step below, so a new transition shows from the next
            // frame.
            menuWidget.drawCarousel(graphics, currentIndex);

            // Steps only when the carousel is idle. With 5 entries, next from 5 wraps to 1 and
            // prev from 1 wraps to 5.
            if (nextHeld && !menuWidget.isScrolling())
            {
               menuWidget.startTransition(1);
               ++currentIndex;

               if (currentIndex > lines.length)
               {
                  currentIndex = 1;
               }
            }
            else if (prevHeld && !menuWidget.isScrolling())
            {
               menuWidget.startTransition(2);
               --currentIndex;

               if (currentIndex <= 0)
               {
                  currentIndex = lines.length;
               }
            }

            // During a transition only one arrow is drawn; when idle, both are drawn.
            if (menuWidget.scrollingNext)
            {
               graphics.drawImage(images[8], images[8].getWidth() / 2, height / 2,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
            else if (menuWidget.scrollingPrev)
            {
               graphics.drawImage(images[9], width - images[9].getWidth() / 2, height / 2,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
            else
            {
               graphics.drawImage(images[8], images[8].getWidth() / 2, height / 2,
                                  Graphics.VCENTER | Graphics.HCENTER);
               graphics.drawImage(images[9], width - images[9].getWidth() / 2, height / 2,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }

            // White for the footer labels and clock.
            textRenderer.setColor(255, 255, 255, 255);

            if (!locked)
            {
               drawFooter(graphics, true);
            }

            break;
         case 3:
            // Auto-lock: once autoKeyLockTime has passed since the last release, each frame
            // simulates a star repeat until keyRepeated locks and sets lastReleaseTime to 0.
            if (System.currentTimeMillis() - lastReleaseTime >= config.autoKeyLockTime && lastReleaseTime != 0)
            {
               keyRepeated(KEY_STAR);
            }

            drawBackground(graphics);
            drawCover(graphics);
            drawScrollbar(graphics);

            if (newsLoaded)
            {
               // Runs once per loaded article: sets the title and labels, with no left label in
               // the reader, and wraps the body.
               title = newsData[0][0];
               softKeyLabels[0] = "";
               softKeyLabels[1] = "НАЗАД";

               try
               {
                  // Two pixels narrower than the screen, matching lines drawn from x 1.
                  wrapText(newsData[1][0], width - 2);
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }

               newsLoaded = false;
               graphics.setFont(font);
            }

            // At most one animation runs per frame, in this order of priority; scrollY decreases
            // to move text up.
            if (smallScrollUp)
            {
               scrollY -= smallScrollSteps[scrollStep];
               ++scrollStep;

               if (scrollStep >= smallScrollSteps.length)
               {
                  smallScrollUp = false;
                  scrollStep = 0;
               }
            }
            else if (smallScrollDown)
            {
               scrollY += smallScrollSteps[scrollStep];
               ++scrollStep;

               if (scrollStep >= smallScrollSteps.length)
               {
                  smallScrollDown = false;
                  scrollStep = 0;
               }
            }
            else if (bigScrollUp)
            {
               scrollY -= scrollSteps[scrollStep] << 1;
               ++scrollStep;

               if (scrollStep >= scrollSteps.length)
               {
                  bigScrollUp = false;
                  scrollStep = 0;
               }
            }
            else if (bigScrollDown)
            {
               scrollY += scrollSteps[scrollStep] << 1;
               ++scrollStep;

               if (scrollStep >= scrollSteps.length)
               {
                  bigScrollDown = false;
                  scrollStep = 0;
               }
            }

            if (scrollY >= 0)
            {
               scrollY = 0;
            }

            // Bottom limit: -lines × (font height + 2) + (visibleLineCount - 1) × font height.
            // With 30 lines, a 12-pixel font and 15 visible lines that is -420 + 168 = -252.
            // Math.min keeps short articles at 0, and reaching the limit stops auto-scroll.
            // visibleLineCount here is the value from the previous frame.
            if (scrollY <= -lines.length * (font.getHeight() + 2) + (visibleLineCount - 1)
                * font.getHeight())
            {
               scrollY = Math.min(0, -lines.length * (font.getHeight() + 2)
                                  + (visibleLineCount - 1) * font.getHeight());
               autoScroll = false;
            }

            // Auto-scroll runs at autoScrollSpeeds[autoScrollSpeedIndex] pixels per frame.
            if (autoScroll)
            {
               scrollY -= autoScrollSpeeds[autoScrollSpeedIndex];
            }

            int topOffset = scrollY;

            // An image is drawn if its top or bottom falls inside the window from -scrollY - 30 to
            // -scrollY + height - 2 × font height, or if it spans that whole window.
            for (int imageIndex = 0; imageIndex < imageItems.length; ++imageIndex)
            {
               if (imageItems[imageIndex].top > -topOffset - 30 && imageItems[imageIndex].top < -topOffset + height
                   - 2 * font.getHeight() || imageItems[imageIndex].bottom > -topOffset - 30
                   && imageItems[imageIndex].bottom < -topOffset + height - 2 * font.getHeight()
                   || imageItems[imageIndex].top < -topOffset - 30 && imageItems[imageIndex].bottom > -topOffset
                   + height - 2 * font.getHeight())
               {
                  // Clips 4 pixels in from each side, between the top and bottom bars.
                  graphics.setClip(4, images[2].getHeight(), width - 8, height - images[2].getHeight()
                                   - images[3].getHeight() + 2);
                  // Screen y is the image's article top plus the bar height, 4 pixels and scrollY.
                  graphics.drawImage(imageItems[imageIndex].image, width / 2,
                                     imageItems[imageIndex].top + images[2].getHeight() + 4
                                     + topOffset, Graphics.TOP | Graphics.HCENTER);
               }
            }

            graphics.setColor(ColorParser.parseColor(config.getProperty("infy.ui.read.font.color")));
            graphics.setClip(1, images[2].getHeight(), width - 1, height - images[2].getHeight()
                             - images[3].getHeight() + 2);

            int clipTop = images[2].getHeight() + topOffset + font.getHeight();
            int lineStep = font.getHeight() + 2;
            // First line not above the screen, never below 0. With clipTop -100 and lineStep 14:
            // 100 / 14 = 7, plus 1 gives 8.
            int firstIndex = Math.max(-clipTop / lineStep + 1, 0);
            int lastIndex = firstIndex + height - 2 * font.getHeight() / lineStep
                            + 2;
            // Lines that fit between two bar heights: (208 - 28) / 12 = 15 for a 208-pixel screen
            // and a 12-pixel font.
            visibleLineCount = (height - (images[2].getHeight() << 1))
                               / font.getHeight();
            lastVisibleIndex = firstIndex + visibleLineCount;
            int lineIndex;

            // For a long article the loop draws consecutive lines from firstIndex on, advancing
            // firstIndex as each is drawn; a short article is drawn at fixed positions with no
            // scroll offset.
            if (lines.length > visibleLineCount)
            {
               for (lineIndex = 0; lineIndex < lines.length
                       && lineIndex <= lastIndex; ++lineIndex)
               {
                  if (lineIndex == firstIndex)
                  {
                     if (firstIndex >= lines.length || firstIndex > lastIndex)
                     {
                        break;
                     }

                     graphics.drawString(lines[firstIndex], 1, clipTop
                                         + firstIndex * lineStep, Graphics.TOP | Graphics.LEFT);
                     ++firstIndex;
                  }
               }
            }
            else
            {
               for (lineIndex = firstIndex; lineIndex < lines.length
                       && lineIndex <= lastIndex; ++lineIndex)
               {
                  graphics.drawString(lines[lineIndex], 1, images[2].getHeight() + font.getHeight()
                                      + lineIndex * lineStep, Graphics.TOP | Graphics.LEFT);
               }
            }

            // Read by drawScrollbar on the next frame.
            lineCount = lines.length;

            // Back from the reader to the menu level that opened it; menu focus is unchanged since
            // the article was opened.
            if (rightSoftHeld)
            {
               if (menuTree.getPath().depth() == 0)
               {
                  softKeyLabels[0] = "ВЫБОР";
                  softKeyLabels[1] = "ВЫХОД";
                  title = menuTree.getTitle();
               }
               else
               {
                  softKeyLabels[0] = "ВЫБОР";
                  softKeyLabels[1] = "НАЗАД";
                  title = menuTree.getCurrentNode().getLabel();
               }

               state = 2;
               rebuildMenu();
            }

            // Drawn after the text so the bar covers lines scrolled beneath it.
            drawHeader(graphics);

            // A repeating down key moves the text up 10 pixels per frame while held.
            if (repeatDownHeld)
            {
               scrollY -= scrollSteps[scrollSteps.length / 2];
            }

            // A down press moves the text up (scrollY decreases). While auto-scrolling, down and
            // up change the speed instead, clamped to the autoScrollSpeeds range.
            if (pageDownHeld)
            {
               if (!autoScroll)
               {
                  smallScrollUp = true;
               }
               else if (++autoScrollSpeedIndex >= autoScrollSpeeds.length)
               {
                  autoScrollSpeedIndex = autoScrollSpeeds.length - 1;
               }

               // Consumed so that one press starts one animation; keyReleased also clears it.
               pageDownHeld = false;
            }

            if (repeatUpHeld)
            {
               scrollY += scrollSteps[scrollSteps.length / 2];
            }

            if (pageUpHeld)
            {
               if (!autoScroll)
               {
                  smallScrollDown = true;
               }
               else if (--autoScrollSpeedIndex < 0)
               {
                  autoScrollSpeedIndex = 0;
               }

               pageUpHeld = false;
            }

            // Repeating left or right moves 20 pixels per frame; a single press starts a 220-pixel
            // page animation unless auto-scrolling.
            if (repeatPrevHeld)
            {
               scrollY += scrollSteps[0];
            }

            if (prevHeld)
            {
               if (!autoScroll)
               {
                  bigScrollDown = true;
               }

               prevHeld = false;
            }

            if (repeatNextHeld)
            {
               scrollY -= scrollSteps[0];
            }

            if (nextHeld)
            {
               if (!autoScroll)
               {
                  bigScrollUp = true;
               }

               nextHeld = false;
            }

            if (!locked)
            {
               drawFooter(graphics, true);
            }
      }

      // Drawn over any screen: a second cover darkens it further, the footer shows the large
      // clock, and the lock icon sits at the centre.
      if (locked)
      {
         drawCover(graphics);
         drawFooter(graphics, true);
         graphics.drawImage(images[4], width / 2, height / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
         textRenderer.setColor(255, 255, 255, 255);
         textRenderer.drawString(graphics, "Hold * to unlock", width / 2
                                 - textRenderer.stringWidth("Hold * to unlock") / 2, height
                                 - textRenderer.getHeight());
      }

      if (playingSound)
      {
         // Top-right corner, advancing one frame per paint.
         busySprite.setPosition(width - busySprite.getWidth(), 0);
         busySprite.paint(graphics);
         busySprite.nextFrame();
      }
   }

   /**
    * Blends the full-screen cover array with alpha processing on.
    */
   private void drawCover(Graphics graphics)
   {
      graphics.drawRGB(coverPixels, 0, width, 0, 0, width, height, true);
   }

   /**
    * With cycling on, each backgroundInterval the index advances (2 wraps to 0), and a copy of the
    * old image is laid over the new one for a cross-fade. Alpha goes 180, 105, 30; the next step
    * falls below 0, resets to 255 and ends the fade, giving three blended frames.
    */
   private void drawBackground(Graphics graphics)
   {
      if (!changingBackgrounds)
      {
         graphics.drawImage(images[1], 0, 0, 0);
      }
      else
      {
         if (fadingBackground)
         {
            backgroundAlpha -= 75;

            if (backgroundAlpha < 0)
            {
               backgroundAlpha = 255;
               fadingBackground = false;
            }

            fadeImage = ImageUtils.setAlpha(fadeImage, backgroundAlpha);
            graphics.drawImage(backgroundImages[backgroundIndex], 0, 0, 0);

            // Skipped on the frame where the fade ended, so the reset alpha of 255 never covers
            // the new image.
            if (fadingBackground)
            {
               graphics.drawImage(fadeImage, 0, 0, 0);
            }
         }
         else
         {
            graphics.drawImage(backgroundImages[backgroundIndex], 0, 0, 0);
         }

         // Checked after drawing, so the fade starts on the next frame.
         if (System.currentTimeMillis() - backgroundChangeTime > backgroundInterval)
         {
            previousBackgroundIndex = backgroundIndex;
            ++backgroundIndex;

            if (backgroundIndex == backgroundImages.length)
            {
               backgroundIndex = 0;
            }

            fadeImage = Image.createImage(backgroundImages[previousBackgroundIndex]);
            fadingBackground = true;
            backgroundChangeTime = System.currentTimeMillis();
         }
      }
   }

   /**
    * Resets the clip because the reader leaves a narrow one. Draws the top bar, a grey and a black
    * line below it, the shadow strip and the centred title at y 0.
    */
   private void drawHeader(Graphics graphics)
   {
      graphics.setClip(0, 0, width, height);
      graphics.drawImage(images[2], 0, 0, 0);
      graphics.setColor(0x868686);
      graphics.drawLine(0, images[2].getHeight(), width, images[2].getHeight());
      graphics.setColor(0);
      graphics.drawLine(0, images[2].getHeight() + 1, width, images[2].getHeight() + 1);
      graphics.drawImage(images[5], 0, images[2].getHeight() + 2, 0);

      // A title as wide as the screen or wider is cut to (width/2) / width-of-'W' characters plus
      // "...". For 176 px and an 8 px 'W' that is 11 characters. The title field itself is
      // changed.
      if (width / 2 - textRenderer.stringWidth(title) / 2 <= 0)
      {
         title = title.substring(0, (width >> 1) / textRenderer.charWidth('W'))
                 + "...";

         // A truncated title on the locked screen takes alpha 30 in the main colour.
         if (locked)
         {
            textRenderer.setColor(30,
                                  Integer.parseInt(config.getProperty("infy.ui.font.main.r")),
                                  Integer.parseInt(config.getProperty("infy.ui.font.main.g")),
                                  Integer.parseInt(config.getProperty("infy.ui.font.main.b")));
         }
      }

      textRenderer.drawString(graphics, title, width / 2 - textRenderer.stringWidth(title)
                              / 2, 0);
   }

   /**
    * Resets the clip, then draws the bottom bar, the highlight behind a held soft key, the labels,
    * the separator lines and, when asked, the clock. leftSoftHeld is cleared here after one frame,
    * while rightSoftHeld lasts until keyReleased.
    */
   private void drawFooter(Graphics graphics, boolean drawClock)
   {
      graphics.setColor(0xFFFFFF);
      graphics.setClip(0, 0, width, height);
      graphics.drawImage(images[3], 0, height - images[3].getHeight(), 0);

      if (leftSoftHeld)
      {
         graphics.drawImage(images[6], 0, height - textRenderer.getHeight(), 0);
      }

      if (rightSoftHeld)
      {
         // The right highlight starts 6 pixels left of the right label.
         graphics.drawImage(images[6], width - textRenderer.stringWidth(softKeyLabels[1])
                            - 6, height - textRenderer.getHeight(), 0);
      }

      if (locked)
      {
         // Locked labels are dimmed to alpha 30.
         textRenderer.setColor(30,
                               Integer.parseInt(config.getProperty("infy.ui.font.main.r")),
                               Integer.parseInt(config.getProperty("infy.ui.font.main.g")),
                               Integer.parseInt(config.getProperty("infy.ui.font.main.b")));
      }

      // soft key labels are hidden on small screens while locked
      if (!locked || width >= 176)
      {
         textRenderer.drawString(graphics, softKeyLabels[0], 3, height
                                 - textRenderer.getHeight());
         textRenderer.drawString(graphics, softKeyLabels[1], width
                                 - textRenderer.stringWidth(softKeyLabels[1]) - 3, height
                                 - textRenderer.getHeight());
      }

      graphics.setColor(0x868686);
      graphics.drawLine(0, height - images[3].getHeight() - 1, width, height
                        - images[3].getHeight() - 1);

      if (leftSoftHeld)
      {
         graphics.drawLine(48, height - textRenderer.getHeight(), 48, height);
      }
      else if (rightSoftHeld)
      {
         // Divider for the right highlight, at width - 49 and width - 50.
         graphics.drawLine(width - 42 - 7, height - textRenderer.getHeight(),
                           width - 42 - 7, height);
      }

      graphics.setColor(0);
      graphics.drawLine(0, height - images[3].getHeight() - 2, width, height
                        - images[3].getHeight() - 2);

      if (leftSoftHeld)
      {
         graphics.drawLine(49, height - textRenderer.getHeight() - 1, 49, height);
         // The left highlight lasts one frame per press.
         leftSoftHeld = false;
      }
      else if (rightSoftHeld)
      {
         graphics.drawLine(width - 42 - 8, height - textRenderer.getHeight(),
                           width - 42 - 8, height);
      }

      // The small clock shows only when unlocked, on screens at least 176 pixels wide.
      if (drawClock && !locked && width >= 176)
      {
         Calendar calendar = Calendar.getInstance();
         // Minutes and seconds are zero-padded but hours are not, giving for example 9:05:07.
         clockText = calendar.get(Calendar.HOUR_OF_DAY)
                     + (calendar.get(Calendar.MINUTE) >= 10 ? ":" : ":0")
                     + calendar.get(Calendar.MINUTE)
                     + (calendar.get(Calendar.SECOND) >= 10 ? ":" : ":0")
                     + calendar.get(Calendar.SECOND);
         textRenderer.drawString(graphics, clockText, width / 2
                                 - textRenderer.stringWidth(clockText) / 2, height
                                 - textRenderer.getHeight());
      }

      if (locked)
      {
         Calendar calendar = Calendar.getInstance();
         clockText = calendar.get(Calendar.HOUR_OF_DAY)
                     + (calendar.get(Calendar.MINUTE) >= 10 ? ":" : ":0")
                     + calendar.get(Calendar.MINUTE)
                     + (calendar.get(Calendar.SECOND) >= 10 ? ":" : ":0")
                     + calendar.get(Calendar.SECOND);
         // The clock font replaces the main font only for this string, and the main font is
         // reloaded at once, so later text in the frame uses the main font. Both fonts are
         // reloaded on every locked frame.
         textRenderer.reload(config.fontsFolder
                             + config.getProperty("infy.ui.font.clock"));
         textRenderer.setColor(
            Integer.parseInt(config.getProperty("infy.ui.font.clock.alpha")),
            Integer.parseInt(config.getProperty("infy.ui.font.clock.r")),
            Integer.parseInt(config.getProperty("infy.ui.font.clock.g")),
            Integer.parseInt(config.getProperty("infy.ui.font.clock.b")));
         textRenderer.drawString(graphics, clockText, width / 2
                                 - textRenderer.stringWidth(clockText) / 2, height / 2
                                 + images[4].getHeight());
         textRenderer.reload(config.fontsFolder
                             + config.getProperty("infy.ui.font.main"));
      }
   }

   /**
    * Stops any previous player, creates a MIDI player from a resource, loops it without end (-1),
    * sets the volume when a VolumeControl exists, and starts it. IO and media errors are printed
    * and the menu carries on without sound.
    */
   private void playMusic(String path)
   {
      try
      {
         if (player != null)
         {
            player.stop();
         }

         player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
         player.realize();
         player.setLoopCount(-1);
         volumeControl = (VolumeControl) player.getControl("VolumeControl");

         if (volumeControl != null)
         {
            volumeControl.setLevel(volume);
         }

         player.prefetch();
         player.start();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      catch (MediaException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Replaces lines with the current level's labels and builds a new carousel with their icons
    * from the system images folder.
    */
   private void rebuildMenu()
   {
      String[] labels = menuTree.getLabels();
      lines = labels;
      String[] icons = menuTree.getIcons();

      try
      {
         menuWidget = new Carousel(this, lines, textRenderer);
         menuWidget.loadImages(icons, config.systemImagesFolder);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Handles three actions: a local read, an online read and exit; any other action does nothing.
    */
   private void handleAction(MenuItem menuItem) throws IOException
   {
      String action = menuItem.getAction();

      if (action.equals("DEF_ACTN_READ"))
      {
         newsData = config.loadArticle(menuItem.getSrc());
         title = newsData[0][0];
         scrollY = 0;
         state = 3;
         newsLoaded = true;
         // Starts the auto-lock and scrollbar timers from the moment the article opens.
         lastReleaseTime = System.currentTimeMillis();
      }
      else
      {
         if (action.equals("Read online"))
         {
            // A placeholder article shows while run() downloads the real one on a new thread.
            newsData = config.loadArticle("loading");
            title = newsData[0][0];
            scrollY = 0;
            state = 3;
            newsLoaded = true;
            // Must be set before the thread starts, because run() reads it on entry to choose the
            // download.
            fetchingNews = true;
            (new Thread(this)).start();
         }
         else
         {
            if (action.equals("DEF_ACTN_EXIT"))
            {
               // The frame loop ends and destroys the app.
               running = false;
            }
         }
      }
   }

   /**
    * Greedy word wrap of text to maxWidth pixels in the system font, producing lines and
    * imageItems; it replaces the menu labels held in lines.
    */
   private void wrapText(String text, int maxWidth) throws IOException
   {
      Vector lineVector = new Vector();
      Vector imageVector = new Vector();
      String remainingText = text;

      while (remainingText.length() > 0)
      {
         int breakIndex;

         // Finds the first prefix wider than maxWidth and backs up to just after the last space.
         // With "aa bb cc", if "aa bb c" is too wide, the line is "aa bb " and "cc" moves on. With
         // no space past index 1, the word is cut mid-way. If nothing overflows, breakIndex
         // reaches the end and the rest fits on one line.
         for (breakIndex = 0; breakIndex < remainingText.length(); ++breakIndex)
         {
            if (font.stringWidth(remainingText.substring(0, breakIndex + 1)) > maxWidth)
            {
               int spaceIndex;

               for (spaceIndex = breakIndex; spaceIndex > 1; --spaceIndex)
               {
                  if (remainingText.charAt(spaceIndex - 1) == ' ')
                  {
                     break;
                  }
               }

               if (spaceIndex > 1)
               {
                  breakIndex = spaceIndex;
               }

               break;
            }

            // '~' forces a line break
            if (remainingText.charAt(breakIndex) == '~')
            {
               // The line stops before the '~', which is removed below.
               break;
            }
         }

         // Only the first tag found in a line is handled. It ends the line there, keeping the text
         // before it and dropping the tag; the text after it starts the next line.
         int tagLength = 0;
         int imageLineCount = 0;

         // <^name> embeds an image, <h...> is a tag that is cut from the line
         for (int tagIndex = 0; tagIndex < breakIndex; ++tagIndex)
         {
            // An unterminated tag, or an image that fails to load, throws; the exception is
            // swallowed and values set before it stay.
            try
            {
               if (remainingText.charAt(tagIndex) == '<'
                     && remainingText.charAt(tagIndex + 1) == '^')
               {
                  tagIndex += 2;

                  String imagePath;

                  for (imagePath = ""; remainingText.charAt(tagIndex) != '>'; ++tagIndex)
                  {
                     imagePath = imagePath + remainingText.charAt(tagIndex);
                  }

                  breakIndex = tagIndex + 1;
                  // The tag is 3 characters plus the name, so breakIndex - tagLength is the tag's
                  // start.
                  tagLength = 3 + imagePath.length();
                  Image image = Image.createImage(config.userImagesFolder + imagePath);
                  // The image top is the row below the line being added, in article pixels: after
                  // 4 lines with a 14-pixel step, 14 × 5 = 70.
                  imageVector.addElement(new ImageItem(image, (font.getHeight() + 2)
                                                       * (lineVector.size() + 1), image.getHeight()));
                  // Blank lines reserved for the image: a 50-pixel image with a 14-pixel step
                  // takes 50 / 14 + 1 = 4 lines.
                  imageLineCount = image.getHeight() / (font.getHeight() + 2) + 1;
               }

               if (remainingText.charAt(tagIndex) == '<'
                     && remainingText.charAt(tagIndex + 1) == 'h')
               {
                  tagIndex += 2;

                  String headerText;

                  for (headerText = ""; remainingText.charAt(tagIndex) != '>'; ++tagIndex)
                  {
                     headerText = headerText + remainingText.charAt(tagIndex);
                  }

                  breakIndex = tagIndex + 1;
                  tagLength = 3 + headerText.length();
               }
            }
            catch (Exception exception)
            {
            }
         }

         String wrappedLine = remainingText.substring(0, breakIndex - tagLength);
         remainingText = remainingText.substring(breakIndex);

         // Drops the '~' that forced the break.
         if (remainingText.length() > 0 && remainingText.charAt(0) == '~')
         {
            remainingText = remainingText.substring(1);
         }

         lineVector.addElement(wrappedLine);

         // Adds the blank rows reserved for an image after its line.
         for (int extraLineIndex = imageLineCount; extraLineIndex > 0; --extraLineIndex)
         {
            lineVector.addElement("");
         }
      }

      lines = new String[lineVector.size()];
      lineVector.copyInto(lines);
      imageItems = new ImageItem[imageVector.size()];
      imageVector.copyInto(imageItems);
   }

   /**
    * Draws a 2-pixel thumb at the right edge, only within config.scrollTime after the last release
    * or repeat. Its values come from the previous reader frame; while lineCount is 0 the division
    * throws and nothing is drawn.
    */
   private void drawScrollbar(Graphics graphics)
   {
      int trackHeight = height - (images[2].getHeight() << 1) - 4;

      int thumbTop;
      int thumbBottom;

      try
      {
         // With a 176-pixel track, 30 lines, 15 visible and lastVisibleIndex 20: top = 14 + 176 ×
         // 5 / 30 = 43, bottom = 14 + 176 × 20 / 30 = 131.
         thumbTop = images[2].getHeight() + trackHeight * (lastVisibleIndex - visibleLineCount) / lineCount;
         thumbBottom = images[2].getHeight() + trackHeight * lastVisibleIndex / lineCount;

         if (thumbBottom > height - images[2].getHeight())
         {
            thumbBottom = height - images[2].getHeight();
         }

         if (thumbTop < images[2].getHeight())
         {
            thumbTop = images[2].getHeight();
         }
      }
      catch (Exception exception)
      {
         return;
      }

      if (System.currentTimeMillis() - lastReleaseTime <= config.scrollTime
            || System.currentTimeMillis() - lastRepeatTime <= config.scrollTime)
      {
         int blockHeight = thumbBottom - thumbTop;
         int[] scrollbarPixels = new int[blockHeight * 2];

         for (int colorIndex = 0; colorIndex < scrollbarPixels.length; ++colorIndex)
         {
            // Semi-transparent black, drawn with alpha processing.
            scrollbarPixels[colorIndex] = 0x7D000000;
         }

         graphics.drawRGB(scrollbarPixels, 0, 2, width - 3, thumbTop, 2, blockHeight, true);
      }
   }
}

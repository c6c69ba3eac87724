/*
 * Base class for screens, holding state they all share in statics: the held-key flags, soft-key
 * images, the canvas and the loaded text table. Subclasses must implement paint and may override
 * the enter, leave, update and action hooks. requestAction records an action id together with the
 * screen that asked for it. The helpers wrap RMS record stores that each hold one record at id 1,
 * kept that way because writeRecord deletes and recreates the store. Options use one such store
 * with two bytes: the saved tab and the sound flag.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class BaseScreen {
   public static boolean leftHeld;
   public static boolean rightHeld;
   public static boolean upHeld;
   public static boolean downHeld;
   public static boolean fireHeld;
   public static boolean needsPaint;
   public static int pendingAction = 0;
   public static BaseScreen actionScreen;
   public static int savedTab = 1;
   public static GameCanvas canvas;
   public static Image background;
   public static Image arrows;
   public static Image okImage;
   public static Image menuImage;
   public static Image unpauseImage;
   public static Image clearImage;
   public static Image skillImage;
   /**
    * Shared by readRecord and closeStore, so only one store opened through this field can be
    * tracked at a time.
    */
   private static RecordStore recordStore;
   public static int stringCount;
   public static String[] texts;

   public static final void loadImages() {
      try {
         okImage = Image.createImage("/_ok.png");
         menuImage = Image.createImage("/_menu.png");
         unpauseImage = Image.createImage("/_unpause.png");
         clearImage = Image.createImage("/_clear.png");
         skillImage = Image.createImage("/_skill.png");
      } catch (Exception e) {
      }

   }

   /**
    * Bars sit in the bottom strip of a 128 by 116 area, from y 106 to 116, padded 5 px on each
    * side of the label. Each label is centred on y 111, so an image 6 px tall is drawn at y 108.
    */
   public static final void drawSoftKeys(Graphics g, Image leftImage, Image rightImage) {
      g.setClip(0, 0, 128, 116);
      g.setColor(0);
      if(leftImage != null) {
         g.fillRect(0, 106, 10 + leftImage.getWidth(), 10);
         g.drawImage(leftImage, 5, 111 - (leftImage.getHeight() >> 1), 0);
      }

      if(rightImage != null) {
         int width = 10 + rightImage.getWidth();
         g.fillRect(128 - width, 106, width, 10);
         g.drawImage(rightImage, 123 - rightImage.getWidth(), 111 - (rightImage.getHeight() >> 1), 0);
      }

   }

   public void onEnter(BaseScreen previous) {
   }

   public void onLeave(BaseScreen next) {
   }

   public static final void resetFlags() {
      fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
   }

   public void update() {
   }

   public void runAction() {
   }

   /**
    * Both values are statics, so a second request made before the first is handled overwrites it.
    */
   public final void requestAction(int id) {
      pendingAction = id;
      actionScreen = this;
   }

   public void keyPressed(int keyCode, int gameAction) {
      // Either code opens the canvas's menu screen; subclasses fall back to this for keys they do
      // not handle.
      if(keyCode == -21 || keyCode == -22) {
         canvas.setScreen(canvas.menuScreen);
      }

   }

   public abstract void paint(Graphics g);

   /**
    * Clips to a w by h box at (x, y) and shifts the image so that its (srcX, srcY) lands on (x,
    * y), drawing one cell of a strip. The clip stays set after the call.
    */
   public static final void drawImageClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
      g.setClip(x, y, w, h);
      g.drawImage(img, x - srcX, y - srcY, 0);
   }

   public static void drawBackground(Graphics graphics) {
      graphics.drawImage(background, 0, 0, 0);
   }

   public static final boolean recordStoreExists(String name) {
      try {
         // Opening without the create flag throws when the store is absent, and the catch turns
         // that into false.
         recordStore = RecordStore.openRecordStore(name, false);
         recordStore.closeRecordStore();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   // Leaves the store open; callers close it with closeStore()
   public static final byte[] readRecord(String name) {
      try {
         recordStore = RecordStore.openRecordStore(name, false);
         // Id 1 is the first record added to a newly created store, which is how writeRecord fills
         // it.
         return recordStore.getRecord(1);
      } catch (Exception e) {
         return null;
      }
   }

   public static final void closeStore() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception e) {
      }

   }

   public static final void writeRecord(String name, byte[] data, int length) {
      try {
         // Deleting first means the new store holds exactly one record with id 1. A failed delete
         // of a missing store is swallowed.
         deleteStore(name);
         recordStore = RecordStore.openRecordStore(name, true);
         recordStore.addRecord(data, 0, length);
         recordStore.closeRecordStore();
      } catch (Exception e) {
      }

   }

   public static final void deleteStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }

   }

   public static final void loadOptions() {
      try {
         byte[] data = readRecord("druid_opt");
         // A missing store makes data null; the exception is caught and the defaults stay. Any
         // failure in closing is absorbed by closeStore.
         savedTab = data[0];
         Game.soundOn = data[1] != 0;
      } catch (Exception e) {
         return;
      } finally {
         closeStore();
      }

   }

   public static final void saveOptions() {
      writeRecord("druid_opt", new byte[]{(byte)savedTab, (byte)(Game.soundOn?1:0)}, 2);
   }

   public static void loadStrings(Object source, String resourceFile) throws IOException {
      // texts is replaced before reading, so an I/O error partway leaves nulls in unread slots;
      // the error still reaches the caller after the stream is closed.
      InputStream resourceStream = source.getClass().getResourceAsStream(resourceFile);
      DataInputStream dataStream = new DataInputStream(resourceStream);
      // The format is an unsigned 16-bit count followed by that many readUTF strings.
      try {
         stringCount = dataStream.readUnsignedShort();
         texts = new String[stringCount];

         for(int i = 0; i < stringCount; ++i) {
            texts[i] = dataStream.readUTF();
         }
      } finally {
         dataStream.close();
      }

   }
}

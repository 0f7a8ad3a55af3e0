/*
 * A button that animates through numbered frame images. setAnimation expands a name pattern into
 * frame names. Then, about every 50 ms, update steps idx toward the last frame while showUp is set
 * and back toward the first otherwise. When it is back at the first frame, update hides the
 * button. getBackgroundForState serves the current frame for state 0 and the selected image for
 * state 4.
 */
package com.welronix.anthill_mcg.views;

import com.welronix.system.ImageManager;
import com.welronix.ui.control.Button;
import com.welronix.util.ImageRect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

public class AnimateButton extends Button {

    private int idx;
    private Vector images;
    private String selectedImage;
    private boolean showUp = false;
    private long lastFrame = System.currentTimeMillis();

    public void setAnimation(String fmt, int frames) {

        idx = 0;
        images = new Vector();

        // Names replace %@ with 1 to frames. For example, 3 frames of "a%@.png" give a1.png,
        // a2.png and a3.png.
        for (int i = 0; i < frames; i++)
            images.addElement(StringUtil.replace(fmt, "%@", String.valueOf(i+1)));

        selectedImage = StringUtil.replace(fmt, "%@", "selected");

        stateChanged(0);
    }

    @Override
    public ImageRect getBackgroundForState(int state) {
        if (images != null) {
            if (state == 0)
                return new ImageRect((String)images.elementAt(idx));
            else if (state == 4)
                return new ImageRect(selectedImage);
        }
        return null;
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // Uses wall-clock time, not dt. update relies on setAnimation having filled images.
        if (System.currentTimeMillis() - lastFrame > 50) {
            lastFrame = System.currentTimeMillis();

            if (showUp) {
                if (idx < images.size() - 1) {
                    idx ++;

                    refreshState();
                    sizeToFit();
                }
            } else {
                if (idx > 0) {
                    idx--;

                    refreshState();
                    sizeToFit();
                } else if (isVisible()) {
                    setVisible(false);
                }
            }
        }
    }

    /**
     * Always sized from the selected image, not the current frame.
     */
    public void sizeToFit() {
        if (selectedImage != null)
            setSize(new Size.Int(ImageManager.getImage(selectedImage).getWidth(), ImageManager.getImage(selectedImage).getHeight()));
    }

    protected boolean needsUpdates() {
        return true;
    }

    public void showUp() {
        showUp = true;
        setVisible(true);
        refreshState();
        sizeToFit();
    }

    public void goAway() {
        showUp = false;
    }

}

package app.insets;

import android.view.Window;

import androidx.emoji2.text.p_2;

public class InsetsControllerApi26 extends InsetsControllerApi23 {

    public InsetsControllerApi26(Window window, p_2 decorWrapper) {
        super(window, decorWrapper);
    }
}

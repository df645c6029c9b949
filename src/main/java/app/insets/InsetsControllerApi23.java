package app.insets;

import android.view.Window;

import androidx.emoji2.text.p_2;

public class InsetsControllerApi23 extends InsetsControllerApi20 {

    public InsetsControllerApi23(Window window, p_2 decorWrapper) {
        super(window, decorWrapper);
    }
}

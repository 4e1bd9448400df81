// Stand-in for the games service's popup client: keeps the view and gravity for its popups.
package com.google.android.gms.games;

import android.view.View;

public class GamesPopupClient {

    View view;
    int gravity;

    public void setPopupView(View view) {
        this.view = view;
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }
}

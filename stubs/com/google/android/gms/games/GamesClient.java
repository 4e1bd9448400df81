// Stand-in for the games service's popup client: keeps the view and gravity for its popups.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    View view;
    int gravity;

    public void setViewForPopups(View view) {
        this.view = view;
    }

    public void setGravityForPopups(int gravity) {
        this.gravity = gravity;
    }
}

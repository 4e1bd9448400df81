// Stand-in for the start-up of the outside services: the local stand-ins keep their state in the
// app's own preferences file "services", opened here from the application context.
package com.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseApp {

    public static SharedPreferences store;

    public static void initializeApp(Context context) {
        store = context.getApplicationContext().getSharedPreferences("services", Context.MODE_PRIVATE);
    }
}

/*
 * Application subclass whose onCreate only calls the superclass, adding nothing.
 */
package activity.esoft.kali.com.salon.extras;

import android.app.Application;

public class SalonApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

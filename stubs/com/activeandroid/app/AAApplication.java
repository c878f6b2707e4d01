// Stand-in for the app's data-store library (not served by any registry): its Application base.
package com.activeandroid.app;

public class AAApplication extends android.app.Application {
}

package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * Stands in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize:autosize). With PT as the
 * subunit, every activity (and the application) gets xdpi = widthPixels * 72 / 1920, so 1pt is
 * 1/1920 of the screen width: sizes in pt follow the 1920-wide design.
 */
public class AutoSizeConfig {
    private static final float DESIGN_WIDTH = 1920f;
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager mUnitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }

    /** Called once by InitProvider, before Application.onCreate. */
    public void init(final Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (mUnitsManager.getSupportSubunits() == Subunits.PT) {
                    // AndroidAutoSize takes the design width from the manifest's
                    // design_width_in_dp meta-data or UnitsManager.setDesignSize, and by default
                    // also rescales density for dp; this stub fixes 1920 and sets only xdpi.
                    float xdpi = activity.getResources().getDisplayMetrics().widthPixels * 72f / DESIGN_WIDTH;
                    activity.getResources().getDisplayMetrics().xdpi = xdpi;
                    application.getResources().getDisplayMetrics().xdpi = xdpi;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

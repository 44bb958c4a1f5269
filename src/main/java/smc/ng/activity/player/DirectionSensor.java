/*
 * Reads the accelerometer, sorts the device tilt into one of four directions, and asks the host
 * activity for the matching screen orientation. The state field decides what a detected change
 * does. NORMAL rotates the screen. SPECIFIED goes back to NORMAL on the next change and then
 * rotates. LOCK calls lockListener instead of rotating. registerListener and unregisterListener
 * start and stop the sensor callbacks. The context must be an Activity, because the constructor
 * casts it.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class DirectionSensor {
    public enum STATE {NORMAL, SPECIFIED, LOCK};
    
    /**
     * TOP leads to portrait, LEFT to landscape and RIGHT to reverse landscape. BOTTOM is tracked
     * but never rotates the screen.
     */
    private enum DIRECTION {LEFT, TOP, RIGHT, BOTTOM};
    
    
    private Activity activity;
    
    private STATE state;
    
    /**
     * screenDirection is the last direction the screen was rotated to. phoneDirection is the last
     * direction read from the sensor. Both start as null.
     */
    private DIRECTION screenDirection;
    private DIRECTION phoneDirection;
    
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener acceleromererListener;
    
    
    public DirectionSensor(Context context) {
        activity = (Activity) context;
        
        state = STATE.NORMAL;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without an accelerometer.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        acceleromererListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                
                boolean change = false;
                
                // Values are acceleration in m/s², where gravity is about 9.8. Example: x=9.8,
                // y=0.3 gives LEFT; x=8, z=5 also gives LEFT. Each branch fires only when its
                // direction differs from phoneDirection. A reading that matches no branch, such as
                // the device lying flat with z near 9.8, leaves phoneDirection unchanged.
                if ((x >= 9.5 && y <= 1.5 || x >= 7.0 && z <= 7.0) && DIRECTION.LEFT != phoneDirection) {
                    phoneDirection = DIRECTION.LEFT;
                    change = true;
                } else if ((x <= 1.5 && y >= 9.5 || y >= 7.0 && z <= 7.0) && DIRECTION.TOP != phoneDirection) {
                    phoneDirection = DIRECTION.TOP;
                    change = true;
                } else if ((x <= -9.5 && y <= -1.5 || x <= -7.0 && z <= 7.0) && DIRECTION.RIGHT != phoneDirection) {
                    phoneDirection = DIRECTION.RIGHT;
                    change = true;
                } else if ((x <= -1.5 && y <= -9.5 || y <= -7.0 && z <= 7.0) && DIRECTION.BOTTOM != phoneDirection) {
                    phoneDirection = DIRECTION.BOTTOM;
                    change = true;
                }
                
                // In NORMAL, a screen that differs from the phone also counts as a change. The
                // screen then catches up even when this reading did not change phoneDirection, for
                // example after setState(NORMAL) following LOCK.
                if (STATE.NORMAL == state) {
                    if (screenDirection != phoneDirection) {
                        change = true;
                    }
                }
                
                if (change) {
                    // While locked, each change calls lockScreen (if a listener is set) and the
                    // orientation stays as it is.
                    if (STATE.LOCK == state) {
                        if (null != lockListener) {
                            lockListener.lockScreen();
                        }
                    } else {
                        // SPECIFIED is used up by the first change. The state falls through to
                        // NORMAL in the same event, so that change already rotates the screen.
                        if (STATE.SPECIFIED == state) {
                            state = STATE.NORMAL;
                        }
                        if (STATE.NORMAL == state) {
                            if (DIRECTION.TOP == phoneDirection) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                screenDirection = DIRECTION.TOP;
                            } else if (DIRECTION.LEFT == phoneDirection) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                screenDirection = DIRECTION.LEFT;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && DIRECTION.RIGHT == phoneDirection) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                screenDirection = DIRECTION.RIGHT;
                            }
                        }
                    }
                }
            }
            
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };
    }
    
    public void setLockListener(LockDirectionChangeListener lockListener) {
        this.lockListener = lockListener;
    }
    
    public void registerListener() {
        // Callbacks arrive at SENSOR_DELAY_NORMAL rate until unregisterListener is called with the
        // same listener.
        sensorManager.registerListener(acceleromererListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void unregisterListener() {
        sensorManager.unregisterListener(acceleromererListener);
    }
    
    public void setState(STATE state) {
        this.state = state;
    }
    
    public boolean isLock() {
        return STATE.LOCK == state;
    }
    
    
    public interface LockDirectionChangeListener {
        void lockScreen();
    }
    
    private LockDirectionChangeListener lockListener;
}

/*
 * Base class for sensor listeners. The constructor fetches the system SensorManager, start
 * registers this listener at game rate for the default sensor of the type the subclass returns
 * from getSensorType, and stop unregisters it. Callers must pair start and stop themselves.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 传感器监听器基类，使用时需要手动调用
 * {@link BaseSensorListener#start()}和{@link BaseSensorListener#stop()}方法
 */
public abstract class BaseSensorListener implements SensorEventListener {

    //传感器管理
    private SensorManager sensorManager;

    private Context context;
    //当前注册的传感器
    private Sensor sensor;

    BaseSensorListener(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) this.context.
            getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Calling start while already started registers the listener again.
     */
    public void start() {
        // An earlier sensor is unregistered first, so a repeated start leaves one registration,
        // not two.
        if (this.sensor != null) {
            stop();
        }
        sensor = sensorManager.getDefaultSensor(getSensorType());
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if ((sensor != null) && (sensorManager != null)) {
            sensorManager.unregisterListener(this, sensor);
        }
        if (sensor != null) {
            sensor = null;
        }
    }

    abstract int getSensorType();
}

/*
 * Detects shaking from the accelerometer. Each event's acceleration magnitude is compared with the
 * previous one. A jump above the threshold marks shaking and calls onShakeStart. Once no jump has
 * happened for the quiet window, the next calm event calls onShakeStop.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 手机摇晃监听器
 */
public class ShakeDetector extends BaseSensorListener {

    //手机开始摇晃的标志
    private boolean shaking = false;
    //最近检测到摇晃的时间
    private long lastShakeTime = System.currentTimeMillis();
    //当前的G值，用于和上一次G值比较
    private float lastMagnitude = SensorManager.GRAVITY_EARTH;
    //监听器
    private ShakeListener listener;
    //摇晃的阈值
    private final float shakeThreshold = .399f;
    //匹配到摇晃的时间窗口
    private final long shakeWindowMs = 2000;
    //摇晃停止的回调时间间隔
    private final long quietWindowMs = shakeWindowMs;

    /**
     * 构建手机摇晃感应监听器
     * 使用时需要手动调用
     * {@link ShakeDetector#start()}和{@link ShakeDetector#stop()}方法
     *
     * @param context  环境上下文
     * @param listener 摇晃后对应的摇晃事件回调监听器
     */
    public ShakeDetector(Context context, ShakeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        //获取当前的X，Y，Z轴对应的重力加速值
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        // Starting from GRAVITY_EARTH, about 9.81, a phone at rest reads nearly the same magnitude
        // and causes no start. A reading of 10.3 differs by about 0.49, which is above 0.399, and
        // counts as shaking.
        float last = this.lastMagnitude;
        this.lastMagnitude = (float) Math.sqrt(x * x + y * y + z * z);
        //判断是否摇晃
        if (Math.abs(this.lastMagnitude - last) > shakeThreshold) {
            // onShakeStart fires on every jump, not just the first, and each jump restarts the
            // 2000 ms quiet window.
            lastShakeTime = System.currentTimeMillis();
            shaking = true;
            if (listener != null) {
                listener.onShakeStart();
            }
            //如果超过时间窗口内后，则判断为停止摇晃，调用回调接口
        } else if ((System.currentTimeMillis() - lastShakeTime) > quietWindowMs && shaking) {
            // A stop is detected only when a later event arrives more than 2000 ms after the last
            // jump. The shaking flag makes it fire once per shake.
            shaking = false;
            if (listener != null) {
                listener.onShakeStop();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * 摇晃的回调接口
     */
    public interface ShakeListener {
        /**
         * 开始摇晃的时候回调
         */
        void onShakeStart();

        /**
         * 停止摇晃的时候回调
         */
        void onShakeStop();
    }
}

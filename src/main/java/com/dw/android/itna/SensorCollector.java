/*
 * Singleton that registers one listener for the magnetometer, accelerometer, gyroscope, step
 * detector and light sensor on its own handler thread. It forwards derived readings to the native
 * x1 call under an event code: 16 for accelerometer direction and speed, 17 for gyroscope rates
 * with elapsed seconds, 18 for orientation angles, 19 for steps and 20 for light. start must run
 * before any event arrives, since it allocates the arrays that dispatchEvent and
 * computeOrientation read. stop unregisters and ends the thread but leaves context set, so a later
 * start returns without registering again.
 */
package com.dw.android.itna;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

// 传感器收集
class SensorCollector implements SensorEventListener {
    private static SensorCollector instance;
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private Sensor rotationSensor;

    /**
     * Latest accelerometer and magnetometer vectors, combined in computeOrientation.
     * magneticValues is replaced by the event's own array on each magnetometer event.
     */
    private float[] accelValues;
    private float[] rotationMatrix;
    private float[] magneticValues;
    private float[] orientationValues;
    /**
     * A non-null context doubles as the started flag that makes start return early.
     */
    private Context context;
    private Handler sensorHandler;
    private HandlerThread sensorThread;
    private SensorEventListener listener;
    private Sensor lightSensor;

    SensorCollector() {

    }

    public static SensorCollector getInstance() {
        if (instance == null) {
            synchronized (SensorCollector.class) {
                if (instance == null) {
                    instance = new SensorCollector();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the sensor handler thread and branches on the type of the sensor that fired.
     */
    private void dispatchEvent(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Only stored here. Orientation is recomputed on the next accelerometer event, so a
            // new magnetometer reading takes effect only then.
            this.magneticValues = event.values;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // processAcceleration limits itself to one report per 200 ms, while orientation below
            // is computed on every accelerometer event.
            processAcceleration(event);

            this.accelValues = event.values;

            this.computeOrientation();
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first gyroscope event only records its timestamp, because dt needs a previous
            // one.
            if (lastGyroTime == 0) {
                lastGyroTime = event.timestamp;
                return;
            }
            if (event.values.length < 3) {
                return;
            }
            // Event timestamps are in nanoseconds. For example, events 20,000,000 ns apart give dt
            // = 0.02 s. v[4] stays 0.
            float dt = (event.timestamp - lastGyroTime) * 1.0e-9f;
            double[] v = new double[5];
            v[0] = dt;
            v[1] = event.values[0];
            v[2] = event.values[1];
            v[3] = event.values[2];
            this.sendData(17, v);
            lastGyroTime = event.timestamp;

        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {

            // orientationValues is allocated with length 3 in start and never replaced, so this
            // guard passes once start has run. The step event values are then copied as doubles.
            if (this.orientationValues.length > 0 && this.orientationValues.length < 20) {
                double[] v = new double[event.values.length];
                for (int i = 0; i < event.values.length; i++) {
                    v[i] = event.values[i];
                }
                this.sendData(19, v);
            }

        } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

            if (this.orientationValues.length > 0 && this.orientationValues.length < 20) {
                double[] v = new double[event.values.length];
                for (int i = 0; i < event.values.length; i++) {
                    v[i] = event.values[i];
                }
                this.sendData(20, v);
            }

        }
    }

    /**
     * Wall-clock milliseconds of the last reported accelerometer sample. It starts at 0, so the
     * first sample passes the 200 ms throttle.
     */
    private long lastAccelTime = 0;

    private final int typeA = 0;
    private final int typeB = 0;
    /**
     * Sensor timestamp of the previous gyroscope event, or 0 until the first one.
     */
    private long lastGyroTime = 0;

    float lastX = 0.0f;

    float lastY = 0.0f;

    float lastZ = 0.0f;

    /**
     * Minimum value for an x- or y-dominant reading to count as a direction. The z axis has no
     * threshold and only its sign matters.
     */
    float threshold = 1;

    /**
     * Returns 0 when throttled or when the event has fewer than three values, and 1 after sending.
     * The dominant axis sets the type: 1 or 2 for +x or −x, 3 or 4 for +y or −y, 5 or 6 for +z or
     * −z. The type is −1 on a tie or when x or y lies within the threshold. Example: (0.3, 9.7,
     * 0.5) has y dominant and 9.7 > 1, so the type is 3.
     */
    public int processAcceleration(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastAccelTime;

        if (timeInterval < 200) {
            return 0;
        }

        if (event.values.length < 3) {
            return 0;
        }

        // The throttle time is updated only after the length check, so a short event does not
        // restart the 200 ms window.
        lastAccelTime = currentTime;
        float x = event.values[0];

        float y = event.values[1];

        float z = event.values[2];

        float absX = Math.abs(x);
        float absY = Math.abs(y);
        float absZ = Math.abs(z);

        int type = -1;

        if (absX > absY && absX > absZ) {
            if (x > threshold) {
                type = 1;
            } else if (x < -threshold) {
                type = 2;
            } else {
                type = -1;
            }
        } else if (absY > absX && absY > absZ) {
            if (y > threshold) {
                type = 3;
            } else if (y < -threshold) {
                type = 4;
            } else {
                type = -1;
            }
        } else if (absZ > absX && absZ > absY) {
            if (z > 0) {
                type = 5;
            } else {
                type = 6;
            }
        } else {
            // A tie between the two largest magnitudes ends here.
            type = -1;
        }

        float dx = x - this.lastX; // 计算x轴的变化量
        float dy = y - this.lastY; // 计算y轴的变化量
        float dz = z - this.lastZ; // 计算z轴的变化量
        lastX = x; // 保存当前x值作为下一次比较
        lastY = y; // 保存当前y值作为下一次比较
        lastZ = z; // 保存当前z值作为下一次比较
        float m = (float) Math.sqrt(dx * dx + dy * dy + dz * dz); // 计算三轴变化量的模
        // Example: a change of (0.3, 0.4, 0) over 250 ms gives m = 0.5 and speed 0.5 / 250 × 10000
        // = 20. On the first sample the interval is the whole time since the epoch, so the speed
        // comes out near zero.
        float sped = m / timeInterval * 10000; // 除以时间差得到速度，并将结果扩大10000倍来得到更明显的改变
        // In the array, slot 0 holds the type, slot 3 the speed and slots 4 to 6 the current x, y
        // and z; all other slots stay 0.
        double[] v = new double[10];
        for (int i = 0; i < v.length; i++) {
            if (i == 0) {
                v[i] = type;
            } else if (i == 3) {
                v[i] = sped;
            } else if (i == 4) {
                v[i] = lastX;
            } else if (i == 5) {
                v[i] = this.lastY;
            } else if (i == 6) {
                v[i] = this.lastZ;
            }
        }

        this.sendData(16, v);
        return 1;
    }

    /**
     * Every reading passes through here to native x1, and the returned int is ignored.
     */
    public void sendData(int type, double[] data) {
        DwItna.x1(type, data);
    }

    /**
     * A sensor missing from the device gives null from getDefaultSensor and is never registered.
     * Events are delivered on the new handler thread, not the caller's thread.
     */
    public void start(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // This field holds the step-detector sensor, whose events dispatchEvent reports as code
        // 19.
        this.rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        this.lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        this.accelValues = new float[3];
        this.rotationMatrix = new float[9];
        this.magneticValues = new float[3];
        this.orientationValues = new float[3];

        this.sensorThread = new HandlerThread("0O0O0O0O0O0O0O0O0O0O0");
        this.sensorThread.start();
        this.sensorHandler = new Handler(sensorThread.getLooper());
        this.listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {

                dispatchEvent(event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        if (this.magnetometer != null) {
            this.sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
        }

        if (this.accelerometer != null) {
            this.sensorManager.registerListener(listener, this.accelerometer, SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
        }

        if (this.gyroscope != null) {
            this.sensorManager.registerListener(listener, this.gyroscope, SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
        }

        if (this.rotationSensor != null) {
            this.sensorManager.registerListener(listener, this.rotationSensor, SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
        }

        if (this.lightSensor != null) {
            this.sensorManager.registerListener(listener, this.lightSensor, SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
        }
    }

    /**
     * The null checks let stop run safely before start. On API 18 and later, quitSafely lets
     * messages already queued for the thread finish first.
     */
    public void stop() {
        if (this.sensorManager != null && this.listener != null) {
            this.sensorManager.unregisterListener(this.listener);
        }
        if (this.sensorThread != null && this.sensorThread.isAlive()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.sensorThread.quitSafely();
            } else {
                this.sensorThread.quit();
            }
        }
    }

    /**
     * These methods are left empty because events arrive through the anonymous listener created in
     * start, not through this object.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * getRotationMatrix builds the matrix from the gravity and geomagnetic vectors. Its boolean
     * result is not checked, so getOrientation runs on whatever the matrix holds, filling azimuth,
     * pitch and roll in radians.
     */
    public void computeOrientation() {
        SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelValues, this.magneticValues);
        SensorManager.getOrientation(this.rotationMatrix, orientationValues);

        if (this.orientationValues.length > 0 && this.orientationValues.length < 20) {
            double[] v = new double[this.orientationValues.length];
            for (int i = 0; i < this.orientationValues.length; i++) {
                v[i] = orientationValues[i];
            }
            this.sendData(18, v);
        }

        //rotation旋转矩阵
        //azimuth 焦点方向和北方的夹角
        //pitch 焦点方向和水平面的夹角
        //roll 从z轴到y轴侧转的翻转角度。
    }
}

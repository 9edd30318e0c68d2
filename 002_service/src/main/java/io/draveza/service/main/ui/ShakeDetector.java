package io.draveza.service.main.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.support.ErrorReporter;

/**
 * 센서로 흔들림 감지!
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * The holder class is initialized on the first call, so the JVM creates exactly one instance,
     * lazily.
     */
    public static ShakeDetector getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ShakeDetector instance = new ShakeDetector();
    }

    private ShakeDetector() {
    }


    /**
     * Phase -1 means not yet reset, 0 means ready, and 1 means the device has faced down. Showing
     * the debug screen needs: no direction for over 1 s, then face down over 250 ms, then face up over 250 ms.
     */
    private int phase = -1;
    private int direction = 0;
    private long lastChangeTime = -1;

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {

            /**
             * 방향이 바뀐 뒤 250 millis(0.25초) 이상 유지되어야 감지하게 함.
             */
            final long SENSOR_SHOWN_LATENCY_IN_NANOS = 250L * 1000000L;

            // Sensor timestamps are in nanoseconds, hence 250 ms written as 250,000,000.
            final float[] irregularValues = event.values;
            final float[] values = smooth(irregularValues);

            // 이전 방향
            int previousDirection = direction;

            // sum = X*X + Y*Y + Z*Z
            float sum = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];

            // 중력 가속도 기준 허용 범위
            float minSum = 7.8F * 7.8F;
            // The range is 9.8 ± 2 m/s², compared squared to avoid a square root: 60.84 to 139.24.
            float maxSum = 11.8F * 11.8F;

            // z near +g gives -1 (face up), and z near -g gives 1 (face down). Anything else gives
            // 0.
            direction = 0;

            // 위
            if (values[2] > 7.8F && values[2] < 11.8F)
                direction = -1;

            // 아래
            if (values[2] < -7.8F && values[2] > -11.8F)
                direction = 1;

            // 가속도 크기가 허용 범위를 벗어나면 방향 없음
            if (sum < minSum || sum > maxSum)
                direction = 0;

            // 방향이 바뀌었다면 현재 시간을 체인지
            if (previousDirection != direction)
                lastChangeTime = event.timestamp;

            // 현재시간에서 체인지타임을 뺀 값 (나노초)
            long deltaTime = event.timestamp - lastChangeTime;

            switch (direction) {
                case -1:
                    // UP : 아래를 향했던 이력이 있다면 showDebugScreen
                    if (deltaTime > SENSOR_SHOWN_LATENCY_IN_NANOS && phase == 1) {
                        phase = 0;
                        if (DravezaSdk.isRunning()) DravezaSdk.getInstance().showDebugScreen();
                    }
                    break;
                case 0:
                    if (deltaTime > SENSOR_SHOWN_LATENCY_IN_NANOS * 4 && phase != 0)
                        phase = 0;
                    break;

                case 1:
                    // DOWN
                    if (deltaTime > SENSOR_SHOWN_LATENCY_IN_NANOS && phase == 0)
                        phase = 1;
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.reportException("onSensorChanged", e);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private final float FILTER = 0.7F;
    private final float[] smoothedValues = new float[3];

    /**
     * Low-pass filter that weights the new sample by 0.7. Starting from 0, two readings of 10 give
     * 7, then 9.1. It returns the shared array, which is overwritten on every call.
     */
    private float[] smooth(float[] values) {
        // 로패스 필터
        for (int i = 0; i < 3; i++)
            smoothedValues[i] = smoothedValues[i] + FILTER * (values[i] - smoothedValues[i]);
        return smoothedValues;
    }
}

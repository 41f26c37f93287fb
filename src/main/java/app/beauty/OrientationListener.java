/*
 * Turns accelerometer readings into a coarse rotation of 0, 90, 180 or 270 and forwards it to
 * BeautyEffects while a callback is set. Readings are ignored unless x or y exceeds 3 in
 * magnitude, so a device lying flat keeps its last rotation.
 */
package app.beauty;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationListener implements SensorEventListener{
        public int rotation;
        public SensorManager sensorManager;
        public SigmobCallback callback;


        @Override
        public final void onAccuracyChanged(Sensor sensor,int accuracy){}

        @Override
        public final void onSensorChanged(SensorEvent sensorEvent){
            if(sensorEvent==null||sensorEvent.sensor.getType()!=Sensor.TYPE_ACCELEROMETER){
                return;
            }
            float []values=sensorEvent.values;
            float absX=Math.abs(values[0]);
            float absY=Math.abs(values[1]);
            if(!(absX>3||absY>3)){
                return;
            }

            // The larger axis wins, and a tie goes to y: x 9.8 with y 1 gives 0, while y -9.8 with
            // a small x gives 270.
            if(absX>absY){
                rotation=values[0]>0?0:180;
            }else{
                rotation=values[1]>0?90:270;
            }
            // The rotation is updated only while a callback is set.
            if (null!=callback) BeautyEffects.INSTANCE.setDeviceRotation(rotation);
        }
    }

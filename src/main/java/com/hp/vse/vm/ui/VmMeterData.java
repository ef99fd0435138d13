/*
 * Holds one meter's identifier, range and current reading for display. The range defaults to 0 to
 * 100 and the value to 0, and the id is fixed at construction. The setters accept any numbers
 * without checking that min stays below max or that the value lies within the range.
 */
package com.hp.vse.vm.ui;

/**
 * Metering data for display.
 */
public class VmMeterData {
   private int min = 0;
   private int max = 100;
   private float value = 0;
   private String id;
   
   public VmMeterData(String id) {
      this.id = id;
   }

   public final int getMin()
   {
      return min;
   }

   public final int getMax()
   {
      return max;
   }

   public final float getValue()
   {
      return value;
   }

   public final String getId()
   {
      return id;
   }

   public final void setMin(int min)
   {
      this.min = min;
   }

   public final void setMax(int max)
   {
      this.max = max;
   }

   public final void setValue(float value)
   {
      this.value = value;
   }

}

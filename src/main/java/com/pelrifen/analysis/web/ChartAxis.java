package com.pelrifen.analysis.web;

import decodes.db.EngineeringUnit;

/**
Represents an axis (horizontal or vertical) to be used on a chart.
*/
public class ChartAxis
{
    private EngineeringUnit eu;
    /**
     * Expected to be L, R, T or B; the value is stored as given without checking.
     */
    private char position;
    /**
     * No check keeps low below high; callers supply the order.
     */
    private double low, high;

    /**
      Construct this axis.
      @param eu the EU
      @param position L for left, R for right, T for top, B for bottom
      @param low the lowest value to show
      @param high the highest value to show
    */
    public ChartAxis(EngineeringUnit eu, char position, double low, double high)
    {
        this.eu = eu;
        this.position = position;
        this.low = low;
        this.high = high;
    }

    public EngineeringUnit getEu()
    {
        return eu;
    }

    /**
     * The setter is named setEU while the getter is getEu.
     */
    public void setEU(EngineeringUnit eu)
    {
        this.eu = eu;
    }

    public char getPosition()
    {
        return position;
    }

    public void setPosition(char position)
    {
        this.position = position;
    }

    public double getLow()
    {
        return low;
    }

    public void setLow(double low)
    {
        this.low = low;
    }

    public double getHigh()
    {
        return high;
    }

    public void setHigh(double high)
    {
        this.high = high;
    }
}

/*
 * Holds a silo's id, date range, product, fixed weight, GPS position and active flag as strings or
 * nullable wrapper types.
 */
package com.ixvinex.android.feedapp.objects.soap;

public class SiloObject
{
    public Integer SiloId;
    public String StartDate;
    public String EndDate;
    public Integer ProductId;
    public Integer FixedWeight;
    public String ProductName;
    public Double GpsLat;
    public Double GpsLong;
    public Boolean Active;
}

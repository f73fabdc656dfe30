/*
 * Pairs a product name with its nullable Integer id.
 */
package com.ixvinex.android.feedapp.objects.soap;

public class ProductObject
{
    public String ProductName;
    public Integer ProductId;
}

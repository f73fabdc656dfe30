/*
 * Holds one feed order's fields and derives its display status from them in getOrderStatus. The
 * three constructors build an empty order, an order with only Header set, or an order with only
 * IsShowingButton set; every other field keeps its default.
 */
package com.ixvinex.android.feedapp.objects.soap;

public class OrderObject
{
    public OrderObject()
    {
    }

    public OrderObject(String object)
    {
        Header = object;
    }

    public OrderObject(boolean isShowingButton)
    {
        IsShowingButton = isShowingButton;
    }

    public String Header;

    public String OrderDate;
    public String ProductName;
    public Double Quantity;
    /**
     * These Boolean flags start as false because getOrderStatus unboxes RouteStarted and
     * FixedAmountChange, and a null assigned to either would throw there.
     */
    public Boolean RouteStarted = false;
    public Boolean SpecialAmount = false;
    public Boolean FixedAmountChange = false;
    public Boolean IsShowingButton = false;
    public Double GpsLat;
    public Double GpsLong;
    public String CreateDate;
    public String DeliveredDate;
    public String ExpectedDeliveryTime;
    public Double DeliveredQuantity;
    public Integer ProductId;
    public Integer SiloId;

    /**
     * Checks run in a fixed order: a started route with no delivery date is OnTheWay, any delivery
     * date is Delivered, then a fixed amount change is Change, else Ordered. For example,
     * RouteStarted true with DeliveredDate set gives Delivered, not OnTheWay.
     */
    public OrderStatus getOrderStatus()
    {
        if (RouteStarted && DeliveredDate == null)
            return OrderStatus.OnTheWay;
        if (DeliveredDate != null)
            return OrderStatus.Delivered;
        if (FixedAmountChange)
            return OrderStatus.Change;
        return OrderStatus.Ordered;
    }

    public enum OrderStatus
    {
        Ordered,
        OnTheWay,
        Delivered,
        Change
    }
}

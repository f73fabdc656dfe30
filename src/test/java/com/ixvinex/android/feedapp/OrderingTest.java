/*
 * Robolectric tests cover fodder ordering: OrderFodderActivity's order, confirm and receipt panes,
 * its silo and date pickers, OrdersActivity's list and detail dialog, and OtherWaresActivity's
 * tables, checked against the test server's data. Order rows are found by their localized header
 * text rather than by position. Detail and receipt lists are read into an ordered map from header
 * to text, and one helper steps from the confirm pane to the receipt. Server data is changed
 * either before an activity is opened or followed by a refresh, so the activity loads the change.
 */
package com.ixvinex.android.feedapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvinex.android.feedapp.objects.CustomItemObject;
import com.ixvinex.android.feedapp.objects.ListObject;
import com.ixvinex.android.feedapp.objects.OrderDetailObject;
import com.ixvinex.android.feedapp.objects.soap.OrderObject;
import com.sortabletableview.recyclerview.TableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.FarmData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OrderingTest extends AppTestBase {

    /**
     * The default amount row gets its text only once the silos have arrived, so a non-empty value
     * is the sign that loading is done.
     */
    private OrderFodderActivity openOrder() {
        saveLogin();
        OrderFodderActivity order = Robolectric.buildActivity(OrderFodderActivity.class).setup().get();
        waitUntil("the silos", () -> !row(order, string(R.string.default_amount_in_kg)).getText().isEmpty());
        return order;
    }

    /**
     * Only the adapter's presence is awaited; callers read the items right away.
     */
    private ListView openOrders() {
        saveLogin();
        ListView list = Robolectric.buildActivity(OrdersActivity.class).setup().get().findViewById(R.id.lvOrders);
        waitUntil("the orders", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Scans the adapter items in order and returns the first whose header equals the given text,
     * or null if none does.
     */
    private static CustomItemObject row(OrderFodderActivity order, String header) {
        ListView rows = order.findViewById(R.id.lvOrderItems);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CustomItemObject item = (CustomItemObject) rows.getAdapter().getItem(i);
            if (item.getHeaderText().equals(header)) return item;
        }
        return null;
    }

    /** Taps the button of the row with that header. */
    private static void tapRow(OrderFodderActivity order, String header) {
        ListView rows = order.findViewById(R.id.lvOrderItems);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((CustomItemObject) rows.getAdapter().getItem(i)).getHeaderText().equals(header)) {
                // A fresh view is built for the row so its btnSearch button can be clicked, as a
                // tap on the row's button would be.
                click(rows.getAdapter().getView(i, null, rows).findViewById(R.id.btnSearch));
                return;
            }
        }
        // Fails with the header named when no row matches, rather than clicking nothing.
        throw new AssertionError("no row " + header);
    }

    /** A details list's rows, header to text. */
    private static Map<String, String> shown(ListView list) {
        // LinkedHashMap keeps the list's row order; if two rows share a header, the later text
        // wins.
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Detail lists hold either ListObject or OrderDetailObject items; anything that is not
            // a ListObject is cast to the second type.
            if (item instanceof ListObject) out.put(((ListObject) item).getHeader(), ((ListObject) item).getText());
            else out.put(((OrderDetailObject) item).getHeader(), ((OrderDetailObject) item).getText());
        }
        return out;
    }

    private Map<String, String> confirmAndGetReceipt(OrderFodderActivity order) {
        // Clicks confirm, waits for the receipt pane to become visible, and then reads the receipt
        // rows.
        click(order.findViewById(R.id.btnConfirm));
        waitUntil("the receipt", () -> order.findViewById(R.id.rlReceipt).getVisibility() == View.VISIBLE);
        return shown(order.findViewById(R.id.lvReceiptItems));
    }

    private static String day(Calendar calendar) {
        // Two-digit day and month and four-digit year joined by dashes, the same form the tests
        // compare against the rows' text.
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    private static Calendar tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over into the next month or year at their ends.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return tomorrow;
    }

    @Test
    public void aNewDefaultAmountIsConfirmedOrderedAndListed() {
        OrderFodderActivity order = openOrder();
        assertEquals("2500", row(order, string(R.string.default_amount_in_kg)).getText());
        assertEquals("101", row(order, string(R.string.silo)).getText());
        // The new amount is written to the row's item object, which the order button then reads.
        row(order, string(R.string.new_default_amount_in_kg)).setText("2700");
        click(order.findViewById(R.id.btnOrder));
        Map<String, String> confirm = shown(order.findViewById(R.id.lvConfirmItems));
        assertEquals("2500", confirm.get(string(R.string.old_default_amount_in_kg)));
        assertEquals("Mink feed growth", confirm.get(string(R.string.product)));

        Map<String, String> receipt = confirmAndGetReceipt(order);
        // A new default amount applies from tomorrow, which the receipt shows as its change date.
        assertEquals(day(tomorrow()), receipt.get(string(R.string.change_date)));
        assertEquals("2700", receipt.get(string(R.string.new_default_amount_in_kg)));
        assertEquals("2700", FarmData.find(server.data.silos, "SiloId", "101").get("FixedWeight"));

        ListView list = openOrders();
        // The newest order is first in the list, recorded as a Change with the new quantity.
        OrderObject newest = (OrderObject) list.getAdapter().getItem(0);
        assertEquals(OrderObject.OrderStatus.Change, newest.getOrderStatus());
        assertEquals(2700.0, newest.Quantity, 0);
    }

    @Test
    public void anEmptyAmountOrAMissingSiloIsNotOrdered() {
        OrderFodderActivity order = openOrder();
        // With no new amount the order is refused by a toast, and the confirm pane stays hidden.
        click(order.findViewById(R.id.btnOrder));
        assertEquals(string(R.string.please_give_an_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, order.findViewById(R.id.rlConfirm).getVisibility());

        // Server data is edited under its lock; removing every silo of farmer 1 leaves the next
        // opened activity with no silo.
        synchronized (server.data) {
            server.data.silos.removeIf(silo -> silo.get("FarmerId").equals("1"));
        }
        OrderFodderActivity withoutSilos = openOrder();
        // With no silo, the default amount row shows the none text, which still counts as loaded
        // for openOrder.
        assertEquals(string(R.string.none), row(withoutSilos, string(R.string.default_amount_in_kg)).getText());
        row(withoutSilos, string(R.string.new_default_amount_in_kg)).setText("2700");
        click(withoutSilos.findViewById(R.id.btnOrder));
        // An amount without a silo is refused by the fill-out toast.
        assertEquals(string(R.string.please_fill_out_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, withoutSilos.findViewById(R.id.rlConfirm).getVisibility());
    }

    /**
     * Native graphics mode gives real text measuring, so wrapping and view heights can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongProductNameWrapsAndTheConfirmListShowsEveryRow() {
        synchronized (server.data) {
            FarmData.find(server.data.silos, "SiloId", "101").put("ProductName", "Mink feed growth with fish oil, extra vitamins and minerals for the late summer weeks");
        }
        OrderFodderActivity order = openOrder();
        row(order, string(R.string.new_default_amount_in_kg)).setText("2700");
        click(order.findViewById(R.id.btnOrder));
        ListView confirm = order.findViewById(R.id.lvConfirmItems);
        // The confirm list must lay out all three rows as children, none of them left off screen.
        assertEquals(3, confirm.getChildCount());
        View product = confirm.getChildAt(2);
        assertTrue(((TextView) product.findViewById(R.id.text)).getLineCount() > 1);
        // The product row, the third child, must end within the list's height; the message shows
        // both numbers when it fails.
        assertTrue(product.getBottom() + " > " + confirm.getHeight(), product.getBottom() <= confirm.getHeight());
    }

    @Test
    public void aSpecialAmountGoesWithItsDeliveryDate() {
        OrderFodderActivity order = openOrder();
        // Choosing a special amount sets the button text to the order string and fills the
        // delivery date with tomorrow.
        tapRow(order, string(R.string.special_amount));
        assertEquals(string(R.string.order), ((android.widget.Button) order.findViewById(R.id.btnOrder)).getText().toString());
        assertEquals(day(tomorrow()), row(order, string(R.string.delivery_date)).getText());

        Calendar later = tomorrow();
        later.add(Calendar.DAY_OF_YEAR, 5);
        tapRow(order, string(R.string.delivery_date));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Both times are cut to whole days by dividing and multiplying by 86400000 ms, e.g.
        // 90000000 becomes 86400000; the one-day delta allows for a time zone offset.
        assertEquals(tomorrow().getTimeInMillis() / 86400000 * 86400000, picker.getDatePicker().getMinDate() / 86400000 * 86400000, 86400000);
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        // The picked date reaches the delivery date row only after the positive button is pressed.
        clickDialogButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(day(later), row(order, string(R.string.delivery_date)).getText());

        row(order, string(R.string.special_amount_in_kg)).setText("600");
        click(order.findViewById(R.id.btnOrder));
        Map<String, String> receipt = confirmAndGetReceipt(order);
        assertEquals(day(later), receipt.get(string(R.string.delivery_date)));
        assertEquals("600", receipt.get(string(R.string.special_amount_in_kg)));
        // The last order on the server is the new one; it is flagged as special, and silo 101's
        // default stays 2500 because a special amount does not change it.
        Map<String, String> placed = server.data.orders.get(server.data.orders.size() - 1);
        assertEquals("true", placed.get("SpecialAmount"));
        assertEquals("2500", FarmData.find(server.data.silos, "SiloId", "101").get("FixedWeight"));
    }


    @Test
    public void aLaterDateInTheNextMonthIsKeptWhenThePickerReopens() {
        OrderFodderActivity order = openOrder();
        tapRow(order, string(R.string.special_amount));
        Calendar nextMonth = tomorrow();
        // One month after tomorrow, set to the 1st, which is always a later day than tomorrow.
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        tapRow(order, string(R.string.delivery_date));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH), 1);
        clickDialogButton(picker, DialogInterface.BUTTON_POSITIVE);

        // Reopening the picker must show the date picked before, the 1st of that month, and not
        // reset to tomorrow.
        tapRow(order, string(R.string.delivery_date));
        assertEquals(nextMonth.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        assertEquals(1, picker.getDatePicker().getDayOfMonth());
    }

    @Test
    public void thePickedSiloIsTheOneOrderedFor() {
        OrderFodderActivity order = openOrder();
        tapRow(order, string(R.string.silo));
        // The silo list fills in after the dialog appears, so the wait covers both the list and
        // its adapter.
        waitUntil("the silo list", () -> dialog().findViewById(R.id.list) != null && ((ListView) dialog().findViewById(R.id.list)).getAdapter() != null);
        // The dialog's text starts with the silo title on its own line.
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith(string(R.string.silo) + "\n"));
        ListView silos = dialog().findViewById(R.id.list);
        // Farmer 1 has two silos on the server.
        assertEquals(2, silos.getAdapter().getCount());
        TextView product = silos.getAdapter().getView(0, null, silos).findViewById(R.id.sub_data);
        // The product text must reach a contrast ratio of at least 4.5 against its own view.
        assertTrue(contrast(product, product) >= 4.5);
        // The order rows' headers are white with a shadow, which reads at a contrast of 3.
        ListView rows = order.findViewById(R.id.lvOrderItems);
        View siloRow = rows.getAdapter().getView(0, null, rows);
        assertTrue(contrast(siloRow.findViewById(R.id.tvHeader), siloRow) >= 3);
        // Picking the second silo, 102, replaces the order's silo and its default amount.
        clickRow(silos, 1);
        // Leaving the picker again without a pick changes nothing.
        tapRow(order, string(R.string.silo));
        // A list different from the earlier one shows that this is the reopened dialog, not the
        // old one.
        waitUntil("the silo list again", () -> dialog().findViewById(R.id.list) != null && dialog().findViewById(R.id.list) != silos);
        click(dialog().findViewById(R.id.btn));
        assertEquals("102", row(order, string(R.string.silo)).getText());
        assertEquals("1800", row(order, string(R.string.default_amount_in_kg)).getText());

        row(order, string(R.string.new_default_amount_in_kg)).setText("2000");
        click(order.findViewById(R.id.btnOrder));
        assertEquals("1800", shown(order.findViewById(R.id.lvConfirmItems)).get(string(R.string.old_default_amount_in_kg)));
        Map<String, String> receipt = confirmAndGetReceipt(order);
        assertEquals("Mink feed winter", receipt.get(string(R.string.product)));
        // Only the picked silo's default changes; silo 101 keeps 2500.
        assertEquals("2000", FarmData.find(server.data.silos, "SiloId", "102").get("FixedWeight"));
        assertEquals("2500", FarmData.find(server.data.silos, "SiloId", "101").get("FixedWeight"));
    }

    @Test
    public void fromTheReceiptANewOrderStartsOverAndFinishGoesToTheMenu() {
        OrderFodderActivity order = openOrder();
        row(order, string(R.string.new_default_amount_in_kg)).setText("2600");
        click(order.findViewById(R.id.btnOrder));
        confirmAndGetReceipt(order);
        // A new order brings the order pane back, loads the default just ordered, and clears the
        // new amount row.
        click(order.findViewById(R.id.btnNewOrder));
        assertEquals(View.VISIBLE, order.findViewById(R.id.rlOrder).getVisibility());
        waitUntil("the new default amount", () -> "2600".equals(row(order, string(R.string.default_amount_in_kg)).getText()));
        assertEquals("", row(order, string(R.string.new_default_amount_in_kg)).getText());
        click(order.findViewById(R.id.btnFinish));
        next(order, MenuActivity.class);
        // Back from the order page also leads to the menu.
        order.onBackPressed();
        next(order, MenuActivity.class);
    }

    @Test
    public void theOrdersListShowsOpenOrdersFirstThenTheDeliveredWithShowAll() {
        ListView list = openOrders();
        // Twelve entries: open orders first, then an item with an empty header, then delivered
        // orders; the last entry carries the show-all button.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(OrderObject.OrderStatus.OnTheWay, ((OrderObject) list.getAdapter().getItem(0)).getOrderStatus());
        assertEquals("", ((OrderObject) list.getAdapter().getItem(1)).Header);
        assertEquals(OrderObject.OrderStatus.Delivered, ((OrderObject) list.getAdapter().getItem(2)).getOrderStatus());
        assertTrue(((OrderObject) list.getAdapter().getItem(11)).IsShowingButton);

        click(list.getAdapter().getView(11, null, list).findViewById(R.id.btnShowAll));
        // The list is loaded again; the wait ends when its last entry no longer shows the button.
        waitUntil("all orders", () -> !((OrderObject) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).IsShowingButton);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(OrderObject.OrderStatus.Delivered, ((OrderObject) list.getAdapter().getItem(11)).getOrderStatus());
    }

    @Test
    public void aSwipeReloadsAndATapShowsTheDetails() {
        ListView list = openOrders();
        // Copies order 10 and gives it quantity 777 and a creation time of now, so it sorts first
        // after a reload.
        Map<String, String> placed = new LinkedHashMap<>(server.data.orders.get(10));
        placed.put("Quantity", "777");
        placed.put("CreateDate", FarmData.date(System.currentTimeMillis()));
        server.data.orders.add(placed);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Calls the refresh listener read from SwipeRefreshLayout's private mListener field, as a
        // swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil("the new order", () -> ((OrderObject) list.getAdapter().getItem(0)).Quantity == 777.0);
        // The refresh indicator must be off once the reload is done.
        assertFalse(swipe.isRefreshing());

        // Tapping the new order opens a detail dialog whose rows show its silo number and product.
        clickRow(list, 0);
        ListView details = dialog().findViewById(R.id.list);
        assertNotNull(details);
        Map<String, String> rows = shown(details);
        assertEquals("101", rows.get(string(R.string.silo_no)));
        assertEquals("Mink feed growth", rows.get(string(R.string.product)));
    }

    @Test
    public void otherWaresShowsItsTableAndARowOpensTheTableDialog() {
        // This activity is built without saving a login first.
        OtherWaresActivity wares = Robolectric.buildActivity(OtherWaresActivity.class).setup().get();
        TableView<?> table = wares.findViewById(R.id.tableView);
        assertEquals(2, table.getDataAdapter().getData().size());
        // The main table has two rows; tapping row 0 opens a dialog whose table holds twenty rows,
        // and its button closes it.
        clickTableRow(table, 0);
        TableView<?> dialogTable = dialog().findViewById(R.id.tableView);
        assertEquals(20, dialogTable.getDataAdapter().getData().size());
        click(dialog().findViewById(R.id.btn));
        assertFalse(dialog().isShowing());
    }
}

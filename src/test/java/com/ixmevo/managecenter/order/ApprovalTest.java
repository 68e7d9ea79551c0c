/*
 * Drives booking approval from the approver's side. The tabs filter orders by status. The details
 * page approves, recalls after a confirm dialog, or rejects with a required reason. Each action
 * returns its result to the list, which then reloads. The last test checks that the approval entry
 * on the home screen shows only for the approving account.
 */
package com.ixmevo.managecenter.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.DeviceAuditDetailsActivity;
import com.ixmevo.managecenter.activity.sidebar.AuditManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Approving bookings. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends OrderScreens {

    /**
     * Taps a tab title and waits until the page's statuses match the given ones exactly and in
     * order. The wait message names the tab and the expected statuses.
     */
    static void tab(AuditManageActivity audit, String title, String... statuses) {
        clickText(audit.findViewById(R.id.magic_indicator), title);
        waitFor(title + " " + Arrays.toString(statuses), () -> texts(rows(page(audit)), R.id.tv_status).equals(Arrays.asList(statuses)));
    }

    /** The tabs list the orders by status; the approver's view approves, recalls and rejects with a reason, and the lists follow. */
    @Test
    public void approveRecallAndReject() {
        MainActivity home = home("admin01", "admin123");
        click(home, R.id.tv_audit_manage);
        AuditManageActivity audit = next(AuditManageActivity.class);
        // The all tab lists all five orders in this status order.
        waitFor("all orders", () -> texts(rows(page(audit)), R.id.tv_status).equals(Arrays.asList("待审核", "已审核", "已驳回", "已审核", "已过期")));
        failedRefreshEnds(tab(audit).findViewById(R.id.refresh_view));
        tab(audit, "已过期", "已过期");
        tab(audit, "待审核", "待审核");

        DeviceAuditDetailsActivity details = openOrder(audit, 1, DeviceAuditDetailsActivity.class);
        assertEquals("李同学", text(details, R.id.tv_user_name));
        // A pending order shows its 2 photos and the approve and reject buttons.
        assertEquals(2, ((GridView) details.findViewById(R.id.gv_comment_photo)).getAdapter().getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_audit).getVisibility());
        click(details, R.id.btn_pass);
        waitForToast("审批成功");
        returnResult(audit, details);
        // Once the result reaches the list, the pending tab holds no orders.
        waitFor("no pending order", () -> page(audit).getAdapter().getCount() == 0);

        // The approved tab lists rejected orders too, so it holds every processed order.
        tab(audit, "已审核", "已审核", "已审核", "已驳回", "已审核");
        details = openOrder(audit, 1, DeviceAuditDetailsActivity.class);
        // An order that has already been processed hides the approve and reject buttons. Recall
        // goes through a confirm dialog.
        assertEquals(View.GONE, details.findViewById(R.id.ll_audit).getVisibility());
        click(details, R.id.btn_recall);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitForToast("撤回成功");
        returnResult(audit, details);
        // The recalled order moves back to pending, leaving 3 orders in the processed tab.
        waitFor("the recalled order leaves", () -> page(audit).getAdapter().getCount() == 3);

        tab(audit, "待审核", "待审核");
        details = openOrder(audit, 1, DeviceAuditDetailsActivity.class);
        click(details, R.id.btn_reject);
        // The dialog's root view is found through its reason field. An empty reason is refused
        // with a toast, and the same dialog view is used again.
        View input = ShadowDialog.getLatestDialog().findViewById(R.id.et_option).getRootView();
        input.findViewById(R.id.bt_ok).performClick();
        waitForToast("请输入驳回理由");
        ((android.widget.EditText) input.findViewById(R.id.et_option)).setText("设备检修");
        input.findViewById(R.id.bt_ok).performClick();
        waitForToast("审批成功");
        returnResult(audit, details);
        // The rejected order now appears as "已驳回" in the processed tab.
        tab(audit, "已审核", "已驳回", "已审核", "已驳回", "已审核");
        details = openOrder(audit, 1, DeviceAuditDetailsActivity.class);
        assertEquals("已驳回", text(details, R.id.tv_status));
        // The details of the rejected order show the reason that was typed.
        assertEquals("设备检修", text(details, R.id.tv_option));
    }

    /** The approval entry shows only for a user allowed to approve (auth_ordercheck). */
    @Test
    public void approvalEntryOnlyForApprovers() {
        assertEquals(View.GONE, home("student01", "stud1234").findViewById(R.id.tv_audit_manage).getVisibility());
        assertEquals(View.VISIBLE, home("admin01", "admin123").findViewById(R.id.tv_audit_manage).getVisibility());
    }
}

/*
 * Drives the score shop screens against the backend's tables. Each test creates a new guest, edits
 * that guest's accounts row directly, signs in, and then taps goods rows through the helpers
 * inherited from RollScoreTestCase. The first test checks that one exchange lowers the score in
 * both the backend row and the stored userProfile preference, and lowers that goods' left count by
 * one. It then checks that the exchange appears on the exchanged-goods list opened from the main
 * tabs. The second test checks three refusals, and that a refused exchange adds no row to the
 * exchanges table.
 */
package com.veldavio.campus.android.module.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreShopActivity;
import com.veldavio.campus.android.module.me.view.ExchangedActivity;
import com.veldavio.campus.android.module.me.view.MyInfoActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** SCORE-04 the score shop and exchanging goods, ME-09 the exchanged goods. */
public class ScoreShopTest extends RollScoreTestCase {

    /**
     * Starts with 250 points, so spending the first goods' 100 leaves 150; address and contact are
     * filled in first, as the second test does before its exchange gets past the profile dialog.
     */
    @Test
    public void exchangingTakesTheScoreAndListsTheGoodsAsExchanged() throws Exception {
        String phone = newGuest();
        // The row is the backend's own ObjectNode, so puts here change what the app will fetch,
        // and later reads of account show the exchange's effect.
        ObjectNode account = backend.find("accounts", "phoneNumber", phone);
        account.put("score", 250);
        account.put("address", "北苑5号楼");
        account.put("contact", phone);
        // Signing in after the edits means the profile fetched at login carries the new score and
        // details.
        loginAs(phone);
        // Checked before any exchange: a new account's list shows the empty-state layout.
        final ExchangedActivity none = launch(new Intent(), ExchangedActivity.class);
        waitFor("no goods", () -> none.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无我兑换的商品", textOf(none, R.id.tvDes));

        ScoreShopActivity shop = launch(new Intent(), ScoreShopActivity.class);
        // Waits for three goods rows. Row 0 is treated as goodsId 1, priced at 100, and row 2 is
        // shown as sold out.
        RecyclerView goods = rows(shop.getWindow().getDecorView(), R.id.rvGoods, 3);
        View usb = row(goods, 0);
        assertEquals("校园纪念U盘", textOf(usb, R.id.tvTitle));
        assertEquals("16G 金属外壳", textOf(usb, R.id.tvDes));
        assertEquals("积分 100", textOf(usb, R.id.tvScore));
        assertEquals("兑换", textOf(usb, R.id.tvExchange));
        assertEquals("卖光了...", textOf(row(goods, 2), R.id.tvExchange));
        // Read before the tap, so the drop can be checked as left - 1 whatever the seeded stock
        // is.
        int left = backend.find("goods", "goodsId", "1").path("left").asInt();
        usb.findViewById(R.id.tvExchange).performClick();
        waitForToast("商品兑换成功，请留意短信提醒");
        // 250 - 100 = 150, checked both in the backend row and in the profile cached in
        // preferences.
        assertEquals(150, account.path("score").asInt());
        assertEquals(150, PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class).getScore());
        assertEquals(left - 1, backend.find("goods", "goodsId", "1").path("left").asInt());

        // ME-09, from the Me tab
        Intent intent = tapOnMain(phone, R.id.llExchanged);
        // Launches with the intent the main-tab tap started, so any extras it carries reach the
        // screen.
        ExchangedActivity mine = launch(intent, ExchangedActivity.class);
        View exchanged = row(rows(mine.getWindow().getDecorView(), R.id.rvGossip, 1), 0);
        assertEquals("校园纪念U盘", textOf(exchanged, R.id.tvTitle));
        assertEquals("16G 金属外壳", textOf(exchanged, R.id.tvDes));
        // Expects today's date, so the exchange and this assertion must fall on the same calendar
        // day.
        assertEquals("兑换时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
                textOf(exchanged, R.id.tvTime));
        assertEquals("消耗积分：100", textOf(exchanged, R.id.tvCost));
    }

    /**
     * Starts with 120 points and no address or contact, which is enough for row 0 at 100 but not
     * for row 1.
     */
    @Test
    public void soldOutGoodsTooFewPointsAndAnIncompleteProfileAreRefused() throws Exception {
        String phone = newGuest();
        ObjectNode account = backend.find("accounts", "phoneNumber", phone);
        account.put("score", 120);
        loginAs(phone);
        ScoreShopActivity shop = launch(new Intent(), ScoreShopActivity.class);
        RecyclerView goods = rows(shop.getWindow().getDecorView(), R.id.rvGoods, 3);
        // The three rows each give one refusal in turn: row 2 is sold out, row 1 costs more than
        // 120, and row 0 is affordable but the profile is incomplete, which opens a dialog rather
        // than a toast.
        row(goods, 2).findViewById(R.id.tvExchange).performClick();
        waitForToast("该商品已经被兑换完了");
        row(goods, 1).findViewById(R.id.tvExchange).performClick();
        waitForToast("积分不够，先多多赚取积分吧");
        row(goods, 0).findViewById(R.id.tvExchange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("亲，先完善个人资料吧", textOf(dialog.getWindow().getDecorView(), android.R.id.message));
        // The positive button leads on to the profile screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNext(shop, MyInfoActivity.class);

        // points spent meanwhile elsewhere: the stand-in refuses what the stored profile still allows
        account.put("address", "北苑5号楼");
        account.put("contact", phone);
        // Signs in again while the score is still 120, so the cached profile allows the exchange;
        // the score is then lowered to 50 on the backend only, which has to refuse on its own.
        loginAs(phone);
        account.put("score", 50);
        shop = launch(new Intent(), ScoreShopActivity.class);
        goods = rows(shop.getWindow().getDecorView(), R.id.rvGoods, 3);
        row(goods, 0).findViewById(R.id.tvExchange).performClick();
        waitForToast("积分不够，先多多赚取积分吧");
        assertEquals(50, account.path("score").asInt());
        // Holds the backend's lock while reading the exchanges table, the same lock scoredGuest
        // takes when it writes rows.
        synchronized (backend) {
            for (JsonNode exchange : backend.table("exchanges")) {
                assertEquals(false, exchange.path("accountId").equals(account.path("accountId")));
            }
        }
    }
}

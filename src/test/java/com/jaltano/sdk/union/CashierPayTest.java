/*
 * Drives a web cashier payment end to end against the stub server. A logged-in player with a
 * registered real name pays, the cashier page opens, and the page's bridge object starts three
 * payments. Each result is checked through the game's pay callback.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class CashierPayTest extends GameTestBase {

    /** The page's call, then the web payment page, then back to the cashier. */
    private void payOnTheWeb(WebViewActivity cashier, JavaInterface page, boolean paid) throws Exception {
        // Type 99 maps to UNKNOWN, and with pay type "web" this opens PayWebViewActivity on the
        // order page for the stub server's latest trade number.
        page.startPay(99, "web", "");
        PayWebViewActivity payPage = next(PayWebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) payPage.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/order/page?order_sn=" + StubServer.lastTradeNo(), shadowOf(web).getLastLoadedUrl());
        if (paid) {
            StubServer.markPaid(StubServer.lastTradeNo());
        }
        // Closing the pay page, then pausing and resuming the cashier, runs its onResume;
        // idleFor(2000) advances the clock so the order result can arrive.
        payPage.finish();
        controller(cashier).pause().resume();
        idleFor(2000);
    }

    @Test
    public void cashierPageOpensTheWebPaymentAndQueriesTheOrder() throws Exception {
        StubServer.addAccount("payer02", "pass0002");
        StubServer.addRealName("payer02", "王五", "110105194912310011");
        GameActivity game = startGame();
        login(game, "payer02", "pass0002");
        // With this set to false, the payment below opens WebViewActivity.
        UnionSDK.getInstance().setPayActivity(false);

        game.pay("100 gems", 600);
        WebViewActivity cashier = next(WebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://pay.example/index/pay?"));
        JavaInterface page = (JavaInterface) shadowOf(web).getJavascriptInterface("JavaInterface");

        payOnTheWeb(cashier, page, false);
        // An unpaid order ends with code 34.
        assertEquals("pay 34 {\"msg\":\"支付关闭,结果以游戏币到账为准\"}", await(game, "pay"));
        // an app link that no installed app opens: failure, the cashier stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.startPay(99, "weixin", "https://pay.example/order/");
        assertEquals("pay 33 {\"msg\":\"未找到可以打开支付的应用\"}", await(game, "pay"));
        // Restored so the next web payment page can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        payOnTheWeb(cashier, page, true);
        assertEquals("pay 32 {\"msg\":\"支付成功\"}", await(game, "pay"));
        // Code 32 made JavaInterface finish the cashier.
        assertTrue(cashier.isDestroyed());
    }
}

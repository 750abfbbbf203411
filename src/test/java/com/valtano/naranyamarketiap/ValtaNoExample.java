package com.valtano.naranyamarketiap;

import static com.elvetix.npay.TestHost.await;

import com.elvetix.npay.TestHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: Robolectric hosts Android's part (it launches ValtaNo with the manifest's
 * meta-data), and this does Unity's part against the billing stand-in. Surefire's default run
 * leaves it out; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class ValtaNoExample {
    @Test
    public void unityCallsValtaNo() throws Exception {
        final ValtaNo valtaNo = TestHost.startValtaNo();

        valtaNo.getCatalogButtonClick();
        await(() -> valtaNo.getItemSku() != null && valtaNo.getItemSku()[valtaNo.getItemSku().length - 1] != null);
        System.out.println("getItemSku() = " + Arrays.toString(valtaNo.getItemSku()));

        valtaNo.requestPurchaseButtonClick(valtaNo.getItemSku()[0]);
        await(() -> valtaNo.getCheckoutData() != null && valtaNo.getCheckoutData()[4] != null);
        System.out.println("getCheckoutData() = " + Arrays.toString(valtaNo.getCheckoutData()));
    }
}

/*
 * Checks the app's Retrofit client against the stub server. Each test calls an IUtil endpoint,
 * blocks for the first body the observable emits, parses it with Gson into a response bean and
 * asserts its fields. setUp starts the shared server before it creates the client. The product
 * tests share lookUp, which fixes every argument except barcode and depot.
 */
package com.welrirel.zhijianjxc.httpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.TestServer;
import com.welrirel.zhijianjxc.bean.Product;
import com.welrirel.zhijianjxc.bean.response.ApplicationResponse;
import com.welrirel.zhijianjxc.bean.response.ProductResponse;
import com.welrirel.zhijianjxc.util.CommonConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The app's own client (CommonConst.retrofit and IUtil) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IUtilTest {

    private IUtil iUtil;

    @Before
    public void setUp() throws IOException {
        // Called only for its side effect: TestServer.get creates the server once per run, so
        // later tests reuse it.
        TestServer.get();
        iUtil = CommonConst.retrofit.create(IUtil.class);
    }

    private ProductResponse lookUp(String barcode, String depotId) throws IOException {
        // The call takes the depot before the barcode, the reverse of lookUp's own parameter
        // order. The cookie, customer id, numeric flags and relative path are the same for every
        // lookup.
        String json = iUtil.qryOpByBarcode(depotId, barcode, "ecp_cookie=abc", "7", 1, 0, 0, 0, 0,
                "scm/product/qryOpByBarcode.json").blockingFirst().string();
        return new Gson().fromJson(json, ProductResponse.class);
    }

    @Test
    public void appInfoComesFromTheServer() throws IOException {
        ApplicationResponse response = new Gson().fromJson(iUtil.getApplicationInfo().blockingFirst().string(), ApplicationResponse.class);
        assertEquals(200, response.getStatus());
        assertEquals("h5/index.html", response.getData().getWebdir());
        assertEquals(5285, response.getData().getVersionCode());
    }

    @Test
    public void barcodeGivesTheProductWithTheDepotStock() throws IOException {
        ProductResponse response = lookUp("6901234567892", "2");
        assertEquals(200, response.getStatus());
        Product product = response.getData();
        assertEquals("101", product.getId());
        assertEquals("T-101", product.getModel());
        assertEquals(3f, product.getAmount(), 0f);
        // A plain barcode lookup has no serial, while the serial-number lookup below returns one.
        assertNull(product.getProductSn());
    }

    @Test
    public void serialNumberGivesItsProductAndSerial() throws IOException {
        Product product = lookUp("SN202002", "1").getData();
        assertEquals("102", product.getId());
        assertEquals("SN202002", product.getProductSn());
        assertEquals(8f, product.getAmount(), 0f);
    }

    @Test
    public void unknownBarcodeIsRefusedWithAMessage() throws IOException {
        // An unknown code still comes back as parseable JSON, with status 500 and a message in
        // place of data.
        ProductResponse response = lookUp("0000000000000", "1");
        assertEquals(500, response.getStatus());
        assertNull(response.getData());
        assertEquals("条码0000000000000未找到对应商品", response.getMsg());
    }
}

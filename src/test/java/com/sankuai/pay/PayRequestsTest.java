package com.sankuai.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sankuai.model.AccountProvider;
import com.sankuai.model.Request;
import com.sankuai.model.userlocked.UserLockedErrorException;
import com.sankuai.pay.booking.BookingOrderCancelRequest;
import com.sankuai.pay.booking.BookingPayRequest;
import com.sankuai.pay.booking.prepay.PrePayRequest;
import com.sankuai.pay.model.bean.Banks;
import com.sankuai.pay.model.bean.OrderInfo;
import com.sankuai.pay.model.bean.PayResult;
import com.sankuai.pay.model.request.BanksRequest;
import com.sankuai.pay.model.request.CreateOrderRequest;
import com.sankuai.pay.model.request.PayRequest;
import com.sankuai.pay.model.request.address.Address;
import com.sankuai.pay.model.request.address.EditAddressRequest;
import com.sankuai.pay.seating.PaySeatRequest;
import com.sankuai.pay.seating.SeatInfoRequest;
import com.sankuai.pay.seating.bean.Section;
import com.sankuai.pay.seating.bean.SeatInfo;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.net.InetAddress;
import java.net.ServerSocket;

import java.net.InetAddress;
import java.net.ServerSocket;
import org.robolectric.RobolectricTestRunner;

import servers.PayServer;

/** The pay, booking and seat requests against the pay stand-in, as a host app sets them up. */
@RunWith(RobolectricTestRunner.class)
public class PayRequestsTest {
    private PayServer server;
    private String rpcUrl;
    private String token = "tok-1";
    private boolean httpsDown;
    private int deadPort;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        server.token = token;
        server.signingCode = "YOUR_SIGNING_CODE";
        rpcUrl = server.url() + "/rpc";
        // The host's HttpClient: every api host is reached on this machine, keeping its scheme.
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner((target, request, context) -> new HttpRoute(new HttpHost("127.0.0.1",
                httpsDown && "https".equals(target.getSchemeName()) ? deadPort : server.port(), "http")));
        PayRequestFactory.setHttpClient(client);
        PayRequestFactory.setAccountProvider(new AccountProvider() {
            public long getUserId() {
                return 7;
            }

            public String getToken() {
                return token;
            }
        });
        PayRequestFactory.setApiProvider(name -> "rpc".equals(name) ? rpcUrl : server.url() + "/" + name);
        PayRequestFactory.setGsonProvider(Gson::new);
        PayRequestFactory.setPayParamsProvider(new PayParamsProvider() {
            public String getChannel() { return "test"; }
            public String getPlatform() { return "android"; }
            public int getVersionCode() { return 431; }
            public String getDeviceId() { return "dev-1"; }
            public String getApp() { return "mtzp"; }
            public String getVersionName() { return "4.3.1"; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void orderThenPayStaysUnpaid() throws Exception {
        OrderInfo order = new CreateOrderRequest("deal-9", 2).setMobile("13800000000").setFingerprint("fp")
                .execute(Request.Origin.NET);
        PayRequest.PayParams params = new PayRequest.PayParams();
        params.orderId = order.getOrderId();
        PayResult result = new PayRequest(params).execute(Request.Origin.NET);

        assertFalse(result.isPayed());
        assertEquals(server.url() + "/cashier?order=" + order.getOrderId(), result.getUrl());
        JsonObject create = server.calls.get(0);
        assertEquals("createorder", create.get("method").getAsString());
        JsonObject p = create.getAsJsonObject("params");
        assertEquals("deal-9", p.get("dealid").getAsString());
        assertEquals(2, p.get("quantity").getAsInt());
        assertEquals("dev-1", p.get("deviceid").getAsString());
        assertEquals("4.3.1", p.get("versionname").getAsString());
        assertEquals("buynow", server.calls.get(1).get("method").getAsString());
    }

    @Test
    public void userLockedAnswerIsThrownAndNotRetried() throws Exception {
        server.lockedCode = 403;
        rpcUrl = "https://api.pay.example/rpc";
        try {
            new BanksRequest("deal-1").execute(Request.Origin.NET);
            fail();
        } catch (UserLockedErrorException e) {
            assertEquals(403, e.getCode());
            assertEquals("account locked", e.getMessage());
        }
        // The https call's locked answer ended the load.
        assertEquals(1, server.calls.size());
    }

    @Test
    public void httpsFailureIsNotResentOverHttp() throws Exception {
        httpsDown = true;
        rpcUrl = "https://api.pay.example/rpc";
        try {
            new BanksRequest("deal-1").execute(Request.Origin.NET);
            fail();
        } catch (IOException e) {
            assertEquals(0, server.calls.size());
        }
    }

    @Test
    public void bankListTypesCardsByList() throws Exception {
        server.banklist = "{\"credit\":[{\"name\":\"A\",\"type\":0}],\"debit\":[{\"name\":\"B\",\"type\":1}]}";
        Banks banks = new BanksRequest(55L).execute(Request.Origin.NET);
        assertEquals(1, banks.getCredit().get(0).getType());
        assertEquals(0, banks.getDebit().get(0).getType());
        assertEquals(0, banks.getSuccess());
        assertEquals(55, server.calls.get(0).getAsJsonObject("params").get("orderid").getAsInt());
    }

    @Test
    public void addressIdChoosesAddOrUpdate() throws Exception {
        new EditAddressRequest(new Address(0, "n", "1", "p", "c", "d", "a", "z", true)).execute(Request.Origin.NET);
        new EditAddressRequest(new Address(5, "n", "1", "p", "c", "d", "a", "z", false)).execute(Request.Origin.NET);
        assertEquals("addaddress", server.calls.get(0).get("method").getAsString());
        assertFalse(server.calls.get(0).getAsJsonObject("params").has("id"));
        assertEquals("updateaddress", server.calls.get(1).get("method").getAsString());
        assertEquals(5, server.calls.get(1).getAsJsonObject("params").get("id").getAsInt());
        assertEquals(0, server.calls.get(1).getAsJsonObject("params").get("setdefault").getAsInt());
    }

    @Test
    public void bookingCallsAreSignedAndAnswered() throws Exception {
        BookingPayRequest.BookingPayResult pay = new BookingPayRequest(42, "alipay", "wap", null).execute();
        assertTrue(pay.isOk());
        assertTrue(server.paths.get(0).startsWith("/hotel/v2/zl/user/7/order/42/pay?token=tok-1"));
        assertTrue(new BookingOrderCancelRequest(42).execute().isOk());
        assertTrue(new PrePayRequest(43, "bank", "", "c1").execute().isOk());

        token = "stolen";
        try {
            new BookingOrderCancelRequest(42).execute();
            fail();
        } catch (HttpResponseException e) {
            assertEquals(403, e.getStatusCode());
        }
    }

    @Test
    public void seatMapLosesLeadingEmptyRowsAndSharedBlankColumns() throws Exception {
        server.seatMap = "{\"section\":[{\"cols\":5,\"seats\":[{\"columns\":[]},"
                + "{\"columns\":[{\"st\":\"E\"},{\"st\":\"E\"},{\"st\":\"N\"},{\"st\":\"N\"},{\"st\":\"N\"}]},"
                + "{\"columns\":[{\"st\":\"E\"},{\"st\":\"N\"},{\"st\":\"N\"},{\"st\":\"N\"},{\"st\":\"N\"}]}]}]}";
        SeatInfo info = new SeatInfoRequest(3, "2024-01-01").execute();
        Section section = info.getSection().get(0);
        assertEquals(4, section.getCols());
        assertEquals(2, section.getSeats().size());
        assertEquals("E", section.getSeats().get(0).getColumns().get(0).getSt());
        assertEquals(4, section.getSeats().get(1).getColumns().size());
        assertTrue(server.paths.get(0).startsWith("/maoyan/v5/show/seats.json"));

        assertEquals(server.url() + "/cashier?order=8",
                new PaySeatRequest(8, "wx", "138", "", null).execute().getUrl());
    }

    @Test
    public void seatMapSectionWithoutSeatsKeepsItsColumns() throws Exception {
        server.seatMap = "{\"section\":[{\"cols\":5,\"seats\":[{\"columns\":[]}]}]}";
        assertEquals(5, new SeatInfoRequest(3, "2024-01-01").execute().getSection().get(0).getCols());
    }
}

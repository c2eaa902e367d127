/*
 * Runs the controllers' withdrawal-agent searches and their time-difference call against a
 * StubServer, started fresh before each test and stopped after it. The assertions pin down what
 * the stub answers: one agent for the district search, three nearby agents with the nearest first,
 * and nothing for the establishment search. The controller turns that empty answer into an
 * AppException. The time test formats a client date one hour in the past and expects the reply to
 * be about 3,600.
 */
package br.gov.norneto.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.gov.norneto.exception.AppException;
import br.gov.norneto.model.saquetroco.AgenteSaqueTroco;
import br.gov.norneto.model.saquetroco.PontoAtendimento;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BankServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so runs don't clash over a fixed one.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addressSearchReturnsTheDistrictsAgentsWithTheirDistances() throws Exception {
        List<AgenteSaqueTroco> agents = new WithdrawalAgentController(context)
                .getAgentsByAddress("CE", "Fortaleza", "Aldeota", "-3.7365", "-38.5085");

        assertEquals(1, agents.size());
        assertEquals("Mercadinho Boa Vista", agents.get(0).getNome());
        List<PontoAtendimento> points = agents.get(0).getPontosAtendimento();
        assertEquals(1, points.size());
        // The point is expected at distance 0 from the given coordinates, allowing 0.001 for
        // rounding.
        assertEquals(0.0, points.get(0).getDistancia(), 0.001);
    }

    @Test
    public void locationSearchReturnsTheNearbyAgentsNearestFirst() throws Exception {
        List<AgenteSaqueTroco> agents = new WithdrawalAgentController(context)
                .getAgentsByLocation("-3.7250", "-38.4960");

        assertEquals(3, agents.size());
        assertEquals("Supermercado Litoral", agents.get(0).getNome());
        assertEquals(1, agents.get(0).getPontosAtendimento().size());
        assertTrue(agents.get(0).getPontosAtendimento().get(0).getDistancia() < 1);
    }

    @Test(expected = AppException.class)
    public void searchWithoutResultsThrowsAppException() throws Exception {
        new WithdrawalAgentController(context).getAgentsByEstablishment("CE", "Fortaleza", "Livraria", "0", "0");
    }

    @Test
    public void timeDifferenceIsComputedFromTheClientDate() throws Exception {
        // The date uses a numeric zone offset and lies 3,600,000 ms back. The reply is compared
        // with 3,600 allowing 5 either way, which leaves room for the time the call takes.
        String anHourAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .format(new Date(System.currentTimeMillis() - 3_600_000));

        // execute() runs the Retrofit call synchronously on the test thread, so the body can be
        // read straight away.
        Response<String> response = new SecurityController("", context).fetchTimeDifference(anHourAgo).execute();

        assertEquals(3_600, Long.parseLong(response.body()), 5);
    }
}

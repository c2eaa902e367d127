package br.gov.norneto.banco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.gov.norneto.entity.DocumentRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtmDatabaseHelperTest {

    private static DocumentRecord centroNear(AtmDatabaseHelper database, double latitude, double longitude) {
        for (Object atm : database.findAtmsNear(latitude, longitude, 5)) {
            if ("Agência Centro".equals(((DocumentRecord) atm).getTitle())) {
                return (DocumentRecord) atm;
            }
        }
        return null;
    }

    @Test
    public void theBoxIsSquareInDegreesWithStrictEdges() {
        AtmDatabaseHelper database = new AtmDatabaseHelper(RuntimeEnvironment.getApplication());
        database.ensureDatabase();

        // Radius 5 gives a box of ±0.055°. Agência Centro lies at -3.7340, -38.5230: just inside the
        // box's corner it is found, about 8.6 km away, farther than the radius.
        assertEquals(8.6, centroNear(database, -3.7340 + 0.0549, -38.5230 + 0.0549).getDistance(), 0.1);

        // Just past the box's edges it is not.
        assertNull(centroNear(database, -3.7340 + 0.0551, -38.5230));
        assertNull(centroNear(database, -3.7340, -38.5230 - 0.0551));
        database.close();
    }
}

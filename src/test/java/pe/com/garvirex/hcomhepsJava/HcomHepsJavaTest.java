/*
 * Checks HcomHepsJava's expected behaviour: a send of set fields returns 0 and leaves each value
 * readable unchanged with a print_data summary, while a send after clear returns nonzero, leaves
 * the field map empty and reports an error text.
 */
package pe.com.garvirex.hcomhepsJava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HcomHepsJavaTest {

    @Test
    public void envioDevuelveLosCamposYPrintDataCrudo() {
        HcomHepsJava hcomHepsJava = new HcomHepsJava();
        hcomHepsJava.setField("monto", "12.50");
        hcomHepsJava.setField("moneda", "PEN");
        // The ampersand and angle brackets check that markup characters come back from the send
        // unchanged.
        hcomHepsJava.setField("glosa", "A&B <x>");

        assertEquals(0, hcomHepsJava.sendTrama());
        assertEquals("12.50", hcomHepsJava.getField("monto"));
        assertEquals("PEN", hcomHepsJava.getField("moneda"));
        assertEquals("A&B <x>", hcomHepsJava.getField("glosa"));
        String printData = hcomHepsJava.getField("print_data");
        // print_data is expected to hold a "name: value" line ending in a newline for each field.
        assertTrue(printData, printData.contains("monto: 12.50\n"));
        assertTrue(printData, printData.contains("glosa: A&B <x>\n"));
    }

    @Test
    public void envioRechazadoDejaLosCamposYDaElError() {
        HcomHepsJava hcomHepsJava = new HcomHepsJava();
        hcomHepsJava.setField("monto", "12.50");
        // clear is expected to drop the monto set just before, so the send carries no fields.
        hcomHepsJava.clear();

        assertNotEquals(0, hcomHepsJava.sendTrama());
        assertTrue(hcomHepsJava.obtenerFormatoInterno().isEmpty());
        assertEquals("Error en envio", hcomHepsJava.getError());

        // A reply that is not well-formed XML is a failed send too
        hcomHepsJava.setField("nro tarjeta", "4111");
        assertNotEquals(0, hcomHepsJava.sendTrama());
        // Even after this failed send, the field set just before it must still be readable.
        assertEquals("4111", hcomHepsJava.getField("nro tarjeta"));
    }
}

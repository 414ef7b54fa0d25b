/*
 * Turns a field map into a count-prefixed string and passes it through the native sendTrama. The
 * native library is loaded from the lib directory when the class initializes. procesarTransaccion
 * drives the whole exchange on a fresh instance: it stores the string in formatoInterno, calls the
 * native routine, and on a zero status parses formatoInterno as XML back into a map. Each
 * successful parse adds to listFormatoInterno, the instance's own map, and returns that map.
 */
package pe.com.garvirex.hcomhepsJava;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JHcomHeps {

    private String formatoInterno;
    private HashMap listFormatoInterno = new HashMap();

    static {
        // The path is resolved against the working directory, and if the library cannot be loaded,
        // class initialization fails.
        System.load(new File("lib", System.mapLibraryName("jHcomHeps")).getAbsolutePath());
    }

    protected int procesarTransaccion(HcomHepsJava hcomHepsJava) {
        JHcomHeps jHcomHeps = new JHcomHeps();
        jHcomHeps.setFormatoInterno(formatearCadena(hcomHepsJava.getInternalFormat()));
        int rpta = jHcomHeps.sendTrama();
        // Only status 0 leads to parsing; any other status is returned unchanged and the caller's
        // map is not replaced.
        if (rpta == 0) {
            HashMap respuesta = jHcomHeps.setearFormatoInterno(jHcomHeps.getFormatoInterno());
            if (respuesta == null) {
                // A reply that cannot be parsed is reported as status 1.
                rpta = 1;
            } else {
                hcomHepsJava.setInternalFormat(respuesta);
            }
        }
        return rpta;
    }

    private HashMap setearFormatoInterno(String texto) {
        
        try {

            // The print_data block is taken out raw before parsing the rest as XML
            String print_data = "";
            int posiini = texto.indexOf("<print_data>");
            int posifinal = texto.indexOf("</print_data>");

            if (posifinal != -1 && posiini != -1) {
                // The offsets 12 and 13 are the lengths of the opening and closing tags. For
                // example, "<r><print_data>x</print_data></r>" gives print_data "x" and leaves
                // texto as "<r></r>".
                print_data = texto.substring(posiini + 12, posifinal);
                texto = texto.substring(0, posiini) + texto.substring(posifinal + 13);
            }

            SAXBuilder saxBuilder = new SAXBuilder();
            // External entities are turned off, so parsing the reply cannot load outside content.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxBuilder.build(new StringReader(texto));
            Element element = doc.getRootElement();

            List<Element> elements = element.getChildren();
            for (Element e : elements) {
                String name = e.getName();
                // getValue joins all descendant text, so nested elements are flattened into one
                // string, and a repeated tag name keeps its last value.
                String value = e.getValue();
                listFormatoInterno.put(name, value);
            }

            // A print_data block that is empty or absent adds no key.
            if (print_data.length() > 0) {
                listFormatoInterno.put("print_data", print_data);
            }

        } catch (JDOMException ex) {
            Logger.getLogger(JHcomHeps.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (IOException ex) {
            Logger.getLogger(JHcomHeps.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return listFormatoInterno;
    }
    private native int sendTrama();

    // Builds "NN;key=value;..." where NN is the field count, padded to two digits
    private String formatearCadena(HashMap listFormatoInterno) {
        int longitudInternalFormat = listFormatoInterno.size();
        String campos = "";
        String campo = "";
        String valor = "";
        // Fields come out in HashMap iteration order, and names and values are written as they
        // are, with no escaping.
        for (Iterator it = listFormatoInterno.keySet().iterator(); it.hasNext();) {
            campo = (String) it.next();
            valor = (String) listFormatoInterno.get(campo);
            campos += campo + "=" + valor + ";";
        }
        String cabecera = "";
        // For example, 3 fields give the prefix "03;", an empty map gives "00;", and counts of 10
        // or more are not padded.
        if (longitudInternalFormat < 10) {
            cabecera = "0";
        }
        campos = cabecera + longitudInternalFormat + ";" + campos;
        return campos;
    }

    public String getFormatoInterno() {
        return formatoInterno;
    }

    public void setFormatoInterno(String formatoInterno) {
        this.formatoInterno = formatoInterno;
    }
}

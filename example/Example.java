import pe.com.garvirex.hcomhepsJava.HcomHepsJava;

// Fills a transaction with the key=value arguments, sends it, and prints the code, then the
// reply's fields (code 0) or getError's text.
public class Example {

    public static void main(String[] args) {
        HcomHepsJava hcomHepsJava = new HcomHepsJava();
        for (String argumento : args) {
            // Splits at the first '=', so "glosa=a=b" sets glosa to "a=b"; an argument without '='
            // makes substring throw.
            int igual = argumento.indexOf('=');
            hcomHepsJava.setField(argumento.substring(0, igual), argumento.substring(igual + 1));
        }
        int respuesta = hcomHepsJava.sendTrama();
        System.out.println(respuesta);
        if (respuesta == 0) {
            for (Object campo : hcomHepsJava.obtenerFormatoInterno().keySet()) {
                System.out.println(campo + "=" + hcomHepsJava.getField((String) campo));
            }
        } else {
            System.out.println(hcomHepsJava.getError());
        }
    }
}

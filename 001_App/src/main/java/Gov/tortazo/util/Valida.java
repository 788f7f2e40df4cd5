/*
 * Checks an XML string against an XSD file and returns every problem as text instead of throwing.
 * The error handler records errors and fatal errors in one buffer, and the catch adds the
 * exception message only when the handler recorded nothing.
 */
package Gov.tortazo.util;

import java.io.File;
import java.io.StringReader;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class Valida {

    /**
     * Valida o XML contra o XSD.
     *
     * @return os erros encontrados, um por linha; vazio quando o XML é válido
     */
    public String validateXml(String xml, String xsd) {
        StringBuilder erros = new StringBuilder();
        try {
            // The schema is compiled from the file path on each call, so schema files can change
            // between validations.
            Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                    .newSchema(new File(xsd)).newValidator();
            validator.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }

                // Returning without throwing lets validation go on, so all errors are collected;
                // for two errors the result is "m1\nm2\n".
                public void error(SAXParseException e) {
                    erros.append(e.getMessage()).append("\n");
                }

                public void fatalError(SAXParseException e) {
                    // Fatal errors are recorded the same way, and validate then throws, which the
                    // catch below absorbs.
                    error(e);
                }
            });
            validator.validate(new StreamSource(new StringReader(xml)));
        } catch (Exception e) {
            // Erros fatais já foram anotados pelo ErrorHandler.
            if (erros.length() == 0) erros.append(e.getMessage()).append("\n");
        }
        // Empty only when no error, fatal error or exception occurred.
        return erros.toString();
    }
}

package Gov.tortazo;

import Gov.tortazo.util.CteException;
import Gov.tortazo.util.Valida;

import java.io.File;

public class ValidarCte extends Valida {

    /**
     * @param config Configuracoes
     * @param xml    conteudo do XML
     * @param tipo   tipo de validação do xml
     * @return String erros de validação do xml
     * @throws CteException caso ocorra erro durante a validação
     */
    public static String validaXml(Configuracoes config, String xml, String tipo) throws CteException {
        // The type selects the schema base name, versioned from the configuration. A null type
        // throws NullPointerException.
        // xsd is local to each call, so concurrent validations do not share it.
        String xsd;
        switch (tipo) {
            case "CTeStatusServico":
                xsd = config.getPastaSchemas() + "/" + "consStatServCTe" + "_v" + config.getVersao();
                break;
            case "CTeRecepcao":
                xsd = config.getPastaSchemas() + "/" + "enviCTe" + "_v" + config.getVersao();
                break;
            case "CTeRetRecepcao":
                xsd = config.getPastaSchemas() + "/" + "consReciCTe" + "_v" + config.getVersao();
                break;
            case "CTeConsultaProtocolo":
                xsd = config.getPastaSchemas() + "/" + "consSitCTe" + "_v" + config.getVersao();
                break;
            case "CTeDistribuicaoDFe_1.00":
                // Distribution always uses version 1.00, whatever version the configuration
                // returns.
                xsd = config.getPastaSchemas() + "/" + "distDFeInt_v1.00";
                break;
            case "CTeInutilizacao":
                xsd = config.getPastaSchemas() + "/" + "inutCTe" + "_v" + config.getVersao();
                break;
            case "RecepcaoEvento":
                xsd = config.getPastaSchemas() + "/" + "eventoCTe" + "_v" + config.getVersao();
                break;
            case "cancelar":
                xsd = config.getPastaSchemas() + "/" + "evCancCTe" + "_v" + config.getVersao();
                break;
            case "epec":
                xsd = config.getPastaSchemas() + "/" + "evEPECCTe" + "_v" + config.getVersao();
                break;
            case "multimodal":
                xsd = config.getPastaSchemas() + "/" + "evRegMultimodal" + "_v" + config.getVersao();
                break;
            case "cce":
                xsd = config.getPastaSchemas() + "/" + "evCCeCTe" + "_v" + config.getVersao();
                break;
            case "prestacao":
                xsd = config.getPastaSchemas() + "/" + "evPrestDesacordo" + "_v" + config.getVersao();
                break;
            case "gvt":
                xsd = config.getPastaSchemas() + "/" + "evGTV" + "_v" + config.getVersao();
                break;
            default:
                throw new CteException("Não Encontrado XSD para:" + tipo);
        }

        // Builds the working directory plus the schema folder plus the base name. The extension is
        // added only here.
        xsd = System.getProperty("user.dir") + xsd + ".xsd";
        // Missing schemas are reported with their full path before any validation is attempted.
        if (!new File(xsd).exists()) throw new CteException("Schema CTe não Localizado: " + xsd);
        return new ValidarCte().validateXml(xml, xsd);
    }
}

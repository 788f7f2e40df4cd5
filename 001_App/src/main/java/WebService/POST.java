package WebService;

import App.Model.CTeModel;
import App.Model.EventoCTeModel;

import java.util.Map;

/**
 * Envia ao portal os XML finais e os retornos (mesmo endereço, token e JSON de GET).
 */
public class POST {

    public static void setXml(long numeroFiscal, String xml, String nome) {
        GET.chamar("POST", "xml", Map.of("numeroFiscal", numeroFiscal, "nome", nome, "xml", xml));
    }

    public static void setRetornoCTe(CTeModel cte) {
        GET.chamar("POST", "ctes/retorno", cte);
    }

    public static void setRetornoEvento(EventoCTeModel evento) {
        GET.chamar("POST", "eventos/retorno", evento);
    }
}

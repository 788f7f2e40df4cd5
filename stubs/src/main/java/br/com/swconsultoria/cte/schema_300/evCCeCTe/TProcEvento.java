// Stands in for the schema_300 class TProcEvento of evCCeCTe: same document as the evCancCTe one.
package br.com.swconsultoria.cte.schema_300.evCCeCTe;

public class TProcEvento extends br.com.swconsultoria.cte.schema_300.evCancCTe.TProcEvento {
}

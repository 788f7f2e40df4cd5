// Stands in for the schema_300 class TRetEvento of evCCeCTe: same document as the evCancCTe one.
package br.com.swconsultoria.cte.schema_300.evCCeCTe;

public class TRetEvento extends br.com.swconsultoria.cte.schema_300.evCancCTe.TRetEvento {
}

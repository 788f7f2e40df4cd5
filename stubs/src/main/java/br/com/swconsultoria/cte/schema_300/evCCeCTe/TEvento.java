// Stands in for the schema_300 class TEvento of evCCeCTe: same document as the evCancCTe one.
package br.com.swconsultoria.cte.schema_300.evCCeCTe;

public class TEvento extends br.com.swconsultoria.cte.schema_300.evCancCTe.TEvento {
}

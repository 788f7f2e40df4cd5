/*
 * Converts between java.util.Date and compact numeric timestamps stored as Long, in yyMMdd or
 * yyMMddHHmmss form. It also formats those numbers as display or ISO-style strings and does simple
 * calendar arithmetic on them. Parsing slices the digit string two characters per field and reads
 * the two-digit year as 20xx, while encoding goes through dataToLong. The add-days, add-seconds
 * and change-month helpers decode with longToDate or the same slicing, let Calendar do the
 * arithmetic, and return either a Date or a re-encoded Long.
 */
package App.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataUtil {

    /**
     * formatar o campo da data
     */
    public enum tipoData {

        dataHora,
        data4Ano,
        data2Ano,
        dataHoraComp,
        dataHoraNf,
        dataHoraAgenda,
        dataIss
    }

    //Tratar data
    public static String longToStringFormatada(Long dataHora, tipoData formato) {
        // The result is an empty string for null, zero or any value that fails to parse, because
        // the catch below discards every exception.
        String hora = "";
        try {
            if (dataHora == null) {
                dataHora = 0L;
            }
            String dataHoraS = Long.toString(dataHora);
            if (dataHoraS == null || dataHoraS.equals("") || dataHoraS.equals("0")) {
                return "";
            }

            // For example, 240315143005 splits into year 24, month 03, day 15 and 14:30:05. The
            // year then becomes 2024, and the month is passed as Mes - 1 because Calendar months
            // are zero-based.
            int Ano = Integer.parseInt(dataHoraS.substring(0, 2));
            int Mes = Integer.parseInt(dataHoraS.substring(2, 4));
            int Dia = Integer.parseInt(dataHoraS.substring(4, 6));
            int Hor = 0;
            int Min = 0;
            int Seg = 0;

            // Any digit string longer than six characters is read as having a time part; one with
            // too few time digits throws inside the try and yields an empty string.
            if (dataHoraS.length() > 6) {
                Hor = Integer.parseInt(dataHoraS.substring(6, 8));
                Min = Integer.parseInt(dataHoraS.substring(8, 10));
                Seg = Integer.parseInt(dataHoraS.substring(10, 12));
            }

            if (Ano < 2000) {
                Ano = Ano + 2000;
            }

            // The instance keeps the current milliseconds, because this set overload does not
            // clear that field.
            Calendar c = Calendar.getInstance();
            c.set(Ano, Mes - 1, Dia, Hor, Min, Seg);

            SimpleDateFormat formatD;

            switch (formato) {
                case data2Ano:
                    formatD = new SimpleDateFormat("dd/MM/yy");
                    break;
                case data4Ano:
                    formatD = new SimpleDateFormat("dd/MM/yyyy");
                    break;
                case dataHoraComp:
                    formatD = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    break;
                case dataHoraNf:
                    // XXX appends the default time zone's offset, written like -03:00, after the
                    // seconds.
                    formatD = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                    break;
                case dataIss:
                    formatD = new SimpleDateFormat("yyyy-MM-dd");
                    break;
                case dataHoraAgenda:
                    formatD = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    break;
                default:
                    // Applies to dataHora and any other constant not listed above, giving output
                    // such as 15/03/2024 14:30.
                    formatD = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    break;
            }
            hora = formatD.format(c.getTime());

        } catch (Exception e) {
        }
        return hora;
    }

    //Tratar data
    public static Date longToDate(Long dataHora) {
        // Unlike longToStringFormatada, this method does not replace a null argument, so unboxing
        // it throws, and parse errors propagate. It reads the time fields only when the string has
        // exactly twelve digits.
        String dataHoraS = Long.toString(dataHora);
        if (dataHoraS == null || dataHoraS.equals("") || dataHoraS.equals("0")) {
            return null;
        }

        int Ano = Integer.parseInt(dataHoraS.substring(0, 2));
        int Mes = Integer.parseInt(dataHoraS.substring(2, 4));
        int Dia = Integer.parseInt(dataHoraS.substring(4, 6));
        int Hor = 0;
        int Min = 0;
        int Seg = 0;

        if (dataHoraS.length() == 12) {
            Hor = Integer.parseInt(dataHoraS.substring(6, 8));
            Min = Integer.parseInt(dataHoraS.substring(8, 10));
            Seg = Integer.parseInt(dataHoraS.substring(10, 12));
        }

        if (Ano < 2000) {
            Ano = Ano + 2000;
        }

        Calendar c = Calendar.getInstance();
        c.set(Ano, Mes - 1, Dia, Hor, Min, Seg);

        return c.getTime();

    }

    /**
     * Steps a copy of the start forward one day at a time while it is still before the end, so a
     * partial day counts as a whole one. For example, 10:00 on day 1 to 09:00 on day 3 gives 2,
     * and 11:00 on day 3 gives 3. The result is 0 when the start is not before the end.
     */
    public static long contarDias(Date dataInicial, Date dataFinal) {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.setTime(dataInicial);
        endDate.setTime(dataFinal);

        // assumption:startDate must be before endDate
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;

        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    //Data hora atual
    public static Date datahoraAtual() {
        return new Date(System.currentTimeMillis());
    }

    //Formatar data
    public static Long dataToLong(Date data, tipoData formato) {

        // Zero is returned whenever formatting or parsing throws, because the catch discards the
        // exception.
        Long Retorno = 0L;

        try {
            SimpleDateFormat formatData;

            // Both date-only types produce six digits, such as 240315. Every other type produces
            // twelve, such as 240315143005.
            switch (formato) {
                case data2Ano:
                    formatData = new SimpleDateFormat("yyMMdd");
                    break;
                case data4Ano:
                    formatData = new SimpleDateFormat("yyMMdd");
                    break;
                default:
                    formatData = new SimpleDateFormat("yyMMddHHmmss");
                    break;
            }
            Retorno = Long.parseLong(formatData.format(data));
        } catch (Exception e) {

        }
        return Retorno;
    }

    //Formatar data
    public static Long dataBoleto(Date data, tipoData formato) {

        SimpleDateFormat formatData;

        // The date-only types put the day first, so 15 March 2024 gives 150324 or 15032024. A
        // leading zero is lost in the Long, so 05032024 becomes 5032024.
        switch (formato) {
            case data2Ano:
                formatData = new SimpleDateFormat("ddMMyy");
                break;
            case data4Ano:
                formatData = new SimpleDateFormat("ddMMyyyy");
                break;
            default:
                formatData = new SimpleDateFormat("yyMMddHHmmss");
                break;
        }

        return Long.parseLong(formatData.format(data));
    }

    //Somar dias na data
    public static Date somarDias(Long dataInicial, int dias) {
        // Calendar.add rolls over month and year: adding 20 days to 240315 gives 4 April 2024. The
        // argument must decode to a non-null Date.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(longToDate(dataInicial));
        startDate.add(Calendar.DAY_OF_MONTH, dias);
        return startDate.getTime();
    }

    //Somar segundos na data
    public static Date somarSegundos(Long dataInicial, int segundos) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(longToDate(dataInicial));
        startDate.add(Calendar.SECOND, segundos);
        return startDate.getTime();
    }

    //Alterar mes da data
    public static Long mudarMes(Long data, int nMes, DataUtil.tipoData tipo) {
        // Calendar is lenient by default, so an out-of-range month or day rolls forward. For
        // example, 241115 with nMes 3 sets month index 13 and gives 15 February 2025. The time is
        // fixed at 00:00:01 before the value is re-encoded by dataToLong.
        String dataS = data.toString();
        int ano = Integer.parseInt(dataS.substring(0, 2));
        int mes = Integer.parseInt(dataS.substring(2, 4));
        int dia = Integer.parseInt(dataS.substring(4, 6));

        Calendar c = Calendar.getInstance();
        c.set(ano + 2000, mes + nMes - 1, dia, 0, 0, 1);

        return DataUtil.dataToLong(c.getTime(), tipo);
    }

    public static Date alterarMes(int meses) {
        Date d = DataUtil.datahoraAtual();

        System.out.println("**********************");
        System.out.println("Data Hora Atual: " + d);

        Calendar c = Calendar.getInstance();

        // Date's year is offset by 1900 and its month is zero-based, so this targets day 1 of the
        // month that is meses away from now. The hour, minute and second keep their current
        // values, because this set overload leaves them unchanged.
        c.set(d.getYear() + 1900, d.getMonth() + meses, 1);

        System.out.println("Calendar: " + c.getTime());

        d = c.getTime();

        System.out.println("Data x: " + d);

        return d;
    }

    /**
     * @param mesRetorno mes desejado
     * @param data data de referencia para o ano
     * @return data final do mes
     */
    public static Date ultimoDiaMes(int mesRetorno, Date data) {
        // Only the year is taken from data. The method builds the 1st of mesRetorno, reads that
        // month's length with getActualMaximum, and parses the last day back at midnight; month 2
        // of a 2024 date gives 29/02/2024.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(data);
        int dia = 1;
        int mes = mesRetorno;
        int ano = cal.get(Calendar.YEAR);
        Date dataNova = null;
        try {
            dataNova = new SimpleDateFormat("dd/MM/yyyy").parse(dia + "/" + mes + "/" + ano);
        } catch (ParseException ex) {
            Logger.getLogger(DataUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        cal.setTime(dataNova);
        dia = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        System.out.println(dia + "/" + mes + "/" + ano);
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(dia + "/" + mes + "/" + ano);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Alterar data nfe
    public static Long nfeToLong(String data, tipoData tipo) {

        // Only strings that contain a T and are longer than 19 characters are handled; anything
        // else returns null. In 2024-03-15T14:30:05-03:00, removing T, colons and hyphens leaves
        // 202403151430050300. Characters 2 to 14 keep 240315143005, which longToDate decodes and
        // dataToLong re-encodes in the requested form.
        if (data.contains("T") && data.length() > 19) {
            data = data.replace("T", "");
            data = data.replace(":", "");
            data = data.replace("-", "");
            data = data.substring(2, 14);

            return dataToLong(longToDate(Long.parseLong(data)), tipo);
        }

        return null;
    }

    /**
     * Data de retorno do arquivo
     */
    public static Long dataRetornoRemessa(String dt) {
        // Reverses three two-digit groups, so a ddMMyy value such as 150324 becomes 240315, the
        // yyMMdd layout used by the other methods here.
        String data = dt.substring(4, 6);
        data += "" + dt.substring(2, 4);
        data += "" + dt.substring(0, 2);

        return Long.valueOf(data);
    }
}

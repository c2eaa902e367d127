/*
 * Shows a dialog of service-point details when a map marker is tapped. The marker's title becomes
 * the heading, and Gson parses its snippet as JSON into a PontoAtendimento. That object's
 * distance, address, CEP, payment options and opening hours fill one view, inflated in the
 * constructor. Every dialog reuses that view, so the dismiss listener detaches it before the next
 * tap sets it again. Opening hours are summed up in at most two lines, each a day range with its
 * hours and a maximum value.
 */
package br.gov.norneto.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.norneto.model.saquetroco.DiaDaSemanaEnum;
import br.gov.norneto.model.saquetroco.HorarioFuncionamento;
import br.gov.norneto.model.saquetroco.HorarioFuncionamentoWrapper;
import br.gov.norneto.model.saquetroco.PontoAtendimento;
import br.gov.norneto.nelmobile.LayoutIds;
import br.gov.norneto.nelmobile.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MapMarkerDialog implements GoogleMap.OnMarkerClickListener {

    private Context context;

    /**
     * Shared by every dialog, so each bind must set or hide every field instead of relying on
     * layout defaults.
     */
    private final View markerView;

    public MapMarkerDialog(Context context) {
        this.context = context;
        markerView = LayoutInflater.from(context).inflate(LayoutIds.markerDialog, null);
    }

    /**
     * Wraps the value with BigDecimal.valueOf and formats it in the Brazilian Portuguese currency
     * format, so 1500.0 shows the real sign, a dot for thousands and a comma before two decimals.
     * Callers check for null first, since unboxing a null Double would throw.
     */
    private static String formatCurrency(Double value){
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        return numberFormat.format(bigDecimal);
    }

    /**
     * Inserts a hyphen after the fifth character, so "12345678" becomes "12345-678"; shorter input
     * throws StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    private static String formatCep(String cep) {
        return cep.substring(0, 5) + "-" + cep.substring(5);
    }

    /**
     * Orders the two strings by their String.hashCode values rather than by the times they spell;
     * only the second group's closing time uses it.
     */
    private static boolean isHashGreater(String horario1, String horario2){
        return horario1.hashCode() > horario2.hashCode();
    }

    /**
     * Expects "HH:mm" and drops the minutes when they are "00", also dropping a leading zero:
     * "08:00" gives "8", "18:00" gives "18", "08:30" stays "08:30". Text without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String formatHorario(String horario) {

        // Agrupamento sem horários chega com texto vazio.
        if (isNullOrEmpty(horario)) {
            return horario;
        }

        String[] arrayHoras = horario.split(":");
        char primeiroCaractereHora = arrayHoras[0].charAt(0);
        String min = arrayHoras[1];

        if('0' == primeiroCaractereHora && "00".equals(min)) {
            return arrayHoras[0].substring(1);
        } else if("00".equals(min)) {
            return arrayHoras[0];
        } else {
            return horario;
        }

    }

    private static boolean isNullOrEmpty(String value){
        return Objects.isNull(value) || value.isEmpty();
    }

    /**
     * Works in three passes. It buckets entries by weekday, then splits them into two groups
     * against the first reference hours, then scans days in enum order to find each group's day
     * range, times and value. If the reference is 08:00 to 18:00, days with exactly that span form
     * group 1, and a day open 08:00 to 12:00 falls into group 2.
     */
    private static void bindOpeningHours(PontoAtendimento pontoAtendimento, View markerView) {
        Map<DiaDaSemanaEnum, List<HorarioFuncionamentoWrapper>> mapaHorarioFuncionamento = new HashMap<>();
        List<HorarioFuncionamentoWrapper> listaHorarios = new ArrayList<>();
        // Every enum constant gets a list, possibly empty, so the lookup in the next loop never
        // returns null.
        for (DiaDaSemanaEnum diaDaSemana : DiaDaSemanaEnum.values()) {

            for (HorarioFuncionamento horarioFuncionamento : pontoAtendimento.getHorariosFuncionamento()) {
                if (DiaDaSemanaEnum.getDiaPorApiValue(horarioFuncionamento.getDia()) == diaDaSemana) {
                    listaHorarios.add(new HorarioFuncionamentoWrapper(horarioFuncionamento));
                }
            }
            mapaHorarioFuncionamento.put(diaDaSemana, listaHorarios);
            // A fresh list per day; reusing one list would make every day share the same growing
            // list.
            listaHorarios = new ArrayList<>();
        }

        String horaInicioIgual = null;
        String horaFinalIgual = null;

        Map<DiaDaSemanaEnum, HorarioFuncionamentoWrapper> horariosAgrupamento1 = new HashMap<>();
        Map<DiaDaSemanaEnum, HorarioFuncionamentoWrapper> horariosAgrupamento2 = new HashMap<>();

        for (DiaDaSemanaEnum diaDaSemana : DiaDaSemanaEnum.values()) {
            List<HorarioFuncionamentoWrapper> horarios = mapaHorarioFuncionamento.get(diaDaSemana);
            // Sorts by the integer in the first two characters of the opening time, so "08:00"
            // precedes "13:00". Minutes are ignored, and equal hours keep their order because
            // Collections.sort is stable.
            Collections.sort(horarios, new Comparator<HorarioFuncionamentoWrapper>() {
                @Override
                public int compare(HorarioFuncionamentoWrapper x, HorarioFuncionamentoWrapper y) {
                    return Integer.parseInt(x.getAbertura().substring(0, 2)) - Integer.parseInt(y.getAbertura().substring(0, 2)) ;
                }
            });
            for (HorarioFuncionamentoWrapper horario : horarios) {
                // The first entry of the week fixes the reference opening and closing pair.
                // Entries that differ in either time go to group 2, and matching ones go to group
                // 1. Each map keeps one entry per day, so a later entry for the same day replaces
                // the earlier one.
                if ((Objects.nonNull(horaInicioIgual) && !horaInicioIgual.equals(horario.getAbertura())) || (Objects.nonNull(horaFinalIgual) && !horaFinalIgual.equals(horario.getFechamento()))) {
                    horariosAgrupamento2.put(diaDaSemana, horario);
                } else {
                    horariosAgrupamento1.put(diaDaSemana, horario);

                    if(Objects.isNull(horaInicioIgual)){
                        horaInicioIgual = horario.getAbertura();
                    }

                    if(Objects.isNull(horaFinalIgual)){
                        horaFinalIgual = horario.getFechamento();
                    }
                }
            }
        }
        Double valorTotalAgrupamento1 = 0.0;
        Double valorTotalAgrupamento2 = 0.0;

        String primeiroDiaSemAgrupamento1 = "";
        String ultimoDiaSemAgrupamento1 = "";
        String primeiroDiaSemAgrupamento2 = "";
        String ultimoDiaSemAgrupamento2 = "";

        String horaInicio1 = "";
        String horaFim1 = "";
        String horaInicio2 = "";
        String horaFim2 = "";

        boolean isVeioPrimeiroDiaSemana1 = false;
        boolean isVeioPrimeiroDiaSemana2 = false;

        // The first day of a group fixes its start day and opening time. Each later day moves the
        // end day and the value, and for group 1 also the closing time, so those come from the
        // group's last day. The range spans first to last day even when days between belong
        // elsewhere.
        for (DiaDaSemanaEnum diaDaSemana: DiaDaSemanaEnum.values()) {

            if(horariosAgrupamento1.containsKey(diaDaSemana)){
                if(!isVeioPrimeiroDiaSemana1){
                    primeiroDiaSemAgrupamento1 = diaDaSemana.getDia();
                    horaInicio1 = horariosAgrupamento1.get(diaDaSemana).getAbertura();
                    isVeioPrimeiroDiaSemana1 = true;
                }

                ultimoDiaSemAgrupamento1 = diaDaSemana.getDia();
                horaFim1 = horariosAgrupamento1.get(diaDaSemana).getFechamento();
                valorTotalAgrupamento1 = horariosAgrupamento1.get(diaDaSemana).getValorMaximo();
            }

            if(horariosAgrupamento2.containsKey(diaDaSemana)){
                if(!isVeioPrimeiroDiaSemana2){
                    primeiroDiaSemAgrupamento2 = diaDaSemana.getDia();
                    horaInicio2 = horariosAgrupamento2.get(diaDaSemana).getAbertura();
                    isVeioPrimeiroDiaSemana2 = true;
                }

                ultimoDiaSemAgrupamento2 = diaDaSemana.getDia();
                String horaFimAux = horariosAgrupamento2.get(diaDaSemana).getFechamento();

                if(isHashGreater(horaFimAux, horaFim2)){
                    horaFim2 = horaFimAux;
                }

                valorTotalAgrupamento2 = horariosAgrupamento2.get(diaDaSemana).getValorMaximo();
            }
        }

        String horaInicio1Format = formatHorario(horaInicio1);
        String horaFim1Format = formatHorario(horaFim1);
        String horaInicio2Format = formatHorario(horaInicio2);
        String horaFim2Format = formatHorario(horaFim2);

        String agrupamento1 = "De " + primeiroDiaSemAgrupamento1.toLowerCase() + " a " + ultimoDiaSemAgrupamento1.toLowerCase() + ", das " + horaInicio1Format + "hs às " + horaFim1Format + "hs.";
        String agrupamento2 = "De " + primeiroDiaSemAgrupamento2.toLowerCase() + " a " + ultimoDiaSemAgrupamento2.toLowerCase() + ", das " + horaInicio2Format + "hs às " + horaFim2Format + "hs.";

        TextView agrupamento1TextView = markerView.findViewById(ViewIds.hoursGroup1Text);
        TextView agrupamento2TextView = markerView.findViewById(ViewIds.hoursGroup2Text);

        TextView agrupamento1TextViewVlrMaximo = markerView.findViewById(ViewIds.maxValueGroup1Text);
        TextView agrupamento2TextViewVlrMaximo = markerView.findViewById(ViewIds.maxValueGroup2Text);

        // When a group's first and last day match, ignoring case, the sentence names one day and
        // drops the " a ..." range.
        if(primeiroDiaSemAgrupamento1.equalsIgnoreCase(ultimoDiaSemAgrupamento1)){
            agrupamento1 = "De " + primeiroDiaSemAgrupamento1.toLowerCase() + ", das " + horaInicio1Format + "hs às " + horaFim1Format + "hs.";
        }
        if(primeiroDiaSemAgrupamento2.equalsIgnoreCase(ultimoDiaSemAgrupamento2)){
            agrupamento2 = "De " + primeiroDiaSemAgrupamento2.toLowerCase() + ", das " + horaInicio2Format + "hs às " + horaFim2Format + "hs.";
        }

        agrupamento1TextView.setText(agrupamento1);
        agrupamento2TextView.setText(agrupamento2);

        if(Objects.nonNull(valorTotalAgrupamento1)){
            agrupamento1TextViewVlrMaximo.setText("Valor máximo: " + formatCurrency(valorTotalAgrupamento1));
        }else{
            agrupamento1TextViewVlrMaximo.setText("Valor máximo: Não informado");
        }

        if(Objects.nonNull(valorTotalAgrupamento2)){
            agrupamento2TextViewVlrMaximo.setText("Valor máximo: " + formatCurrency(valorTotalAgrupamento2));
        }else{
            agrupamento2TextViewVlrMaximo.setText("Valor máximo: Não informado");
        }

        // Visibility is set both ways because the shared view still carries the previous marker's
        // state.
        if(isNullOrEmpty(primeiroDiaSemAgrupamento1)){
            agrupamento1TextView.setVisibility(View.GONE);
            agrupamento1TextViewVlrMaximo.setVisibility(View.GONE);

        }else{
            agrupamento1TextView.setVisibility(View.VISIBLE);
            agrupamento1TextViewVlrMaximo.setVisibility(View.VISIBLE);
        }

        if(isNullOrEmpty(primeiroDiaSemAgrupamento2)){
            agrupamento2TextView.setVisibility(View.GONE);
            agrupamento2TextViewVlrMaximo.setVisibility(View.GONE);
        }else{
            agrupamento2TextView.setVisibility(View.VISIBLE);
            agrupamento2TextViewVlrMaximo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A flag counts only when it equals the string "true", so null is false. Later checks
     * overwrite earlier ones: both flags give the combined label, and neither gives an empty one.
     */
    private static String buildPaymentLabel(PontoAtendimento marker) {
        String label = "";
        if ("true".equals(marker.getSaque())) {
            label = "Pix Saque";
        }
        if ("true".equals(marker.getTroco())) {
            label = "Pix Troco";
        }
        if ("true".equals(marker.getTroco()) && "true".equals(marker.getSaque())) {
            label = "Pix Saque e Pix Troco";
        }
        return label;
    }

    /**
     * The snippet must hold the point as JSON matching PontoAtendimento; a missing or short CEP
     * makes formatCep throw.
     */
    private void bindMarkerDetails(Marker marker, View markerView) {
        String markerId = marker.getTitle();
        TextView tvId = markerView.findViewById(ViewIds.titleText);
        // An empty title clears the previous marker's text.
        if (!"".equals(markerId)) {
            tvId.setText(capitalizeWords(markerId));
        } else {
            tvId.setText("");
        }
        String snippet = marker.getSnippet();
        Gson gson = new Gson();
        PontoAtendimento pontoAtendimento = gson.fromJson(snippet, PontoAtendimento.class);
        TextView tvDistancia = markerView.findViewById(ViewIds.distanceText);
        TextView tvEnderecoCaixa = markerView.findViewById(ViewIds.addressText);
        TextView tvCep = markerView.findViewById(ViewIds.cepText);
        TextView tvPagamento = markerView.findViewById(ViewIds.paymentText);

        // String.format uses the default locale, so 1.234 shows as "(1.23km)" or "(1,23km)"
        // depending on the device.
        tvDistancia.setText(String.format("(%.2fkm)", pontoAtendimento.getDistancia()));

        // Commas stay attached to the words when capitalizing, so "RUA DAS FLORES, CENTRO" becomes
        // "Rua Das Flores, Centro".
        tvEnderecoCaixa.setText(capitalizeWords(pontoAtendimento.getLogradouro() + ", " + pontoAtendimento.getBairro() + ", " + pontoAtendimento.getCidade()));

        tvCep.setText("Cep: " + formatCep(pontoAtendimento.getCep()));

        String label = buildPaymentLabel(pontoAtendimento);
        if (!isNullOrEmpty(label)) {
            tvPagamento.setText(label);
            tvPagamento.setVisibility(View.VISIBLE);
        } else {
            tvPagamento.setVisibility(View.GONE);
        }

        bindOpeningHours(pontoAtendimento, markerView);
    }

    /**
     * Splits on runs of whitespace, uppercases each word's first character and lowercases the
     * rest, then rejoins with single spaces, so "AGENCIA   CENTRO" becomes "Agencia Centro".
     */
    public String capitalizeWords(String str) {

        if (str == null || str.isEmpty()) return str;
        String[] split = str.split("\\s+");
        StringBuilder result = new StringBuilder();
        for (String s : split) {
            if (s.length() > 1) {
                result.append(s.substring(0, 1).toUpperCase());
                result.append(s.substring(1).toLowerCase());
            } else {
                result.append(s.toUpperCase());
            }
            result.append(" ");
        }
        return result.toString().trim();

    }

    /**
     * Builds a new AlertDialog around the shared view on every tap. Returning true consumes the
     * event, so the map skips its default marker behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        bindMarkerDetails(marker, markerView);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setView(markerView);

        AlertDialog alertDialog = dialog.create();

        alertDialog.show();

        // Android throws IllegalStateException when a view that still has a parent is set into the
        // next dialog, hence the detach.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ViewGroup) markerView.getParent()).removeView(markerView);
            }

        });

        ImageView closeDialog = markerView.findViewById(ViewIds.closeButton);
        closeDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }

        });

        return true;
    }

}

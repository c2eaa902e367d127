/*
 * Lets the user enter a search term, choose whether it is an address search or another kind of
 * search, and optionally pick a withdrawal/change filter, then passes those choices back to the
 * activity that started it and closes. No search is run here. The continue, back,
 * account-selection and logout handlers each fill an Intent with extras, call setResult and finish
 * or go back, so the caller reads "pesquisa", "tipoPesquisa", "saque", "troco" or "metodo" to
 * decide what to do. The account name and number at the top come from the launching intent's
 * extras.
 */
package br.gov.norneto.nelmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ca.android.app.CaMDOActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class PesquisaSaqueTrocoActivity extends CaMDOActivity implements View.OnClickListener
{
	/**
	 * Kept as fields because continuar reads the typed text and the checked search type long after
	 * onCreate.
	 */
	private TextInputEditText searchInput;
	private RadioGroup searchTypeGroup;

    private TextView accountNameView;
    private TextView accountNumberView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pesquisaSaqueTroco);

        this.searchInput = findViewById(ViewIds.searchInput);
        this.searchTypeGroup = findViewById(ViewIds.searchTypeGroup);

        // Starts with the address hint to match the initial selection; the listener below only
        // changes it when the selection changes.
        this.searchInput.setHint(StringIds.hintAddress);

        // Chooses the hint by comparing the chosen button's visible label with the literal "Por
        // Endereço", so changing that label in the layout changes which hint appears.
        this.searchTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton selectedButton = findViewById(checkedId);
            TextInputLayout inputLayout = findViewById(ViewIds.searchInputLayout);
            if ("Por Endereço".equals(selectedButton.getText())) {
                this.searchInput.setHint(StringIds.hintAddress);
            } else {
                this.searchInput.setHint(StringIds.hintOtherSearch);
            }
        });

        RelativeLayout relativeLayoutMetodoCaixa = findViewById(ViewIds.metodoCaixaLayout);
        relativeLayoutMetodoCaixa.setVisibility(View.VISIBLE);

        //Mostrar qual conta do cliente foi selecionada
        Bundle extras = getIntent().getExtras();
        // The caller must supply both extras; getExtras returns null when the intent carries no
        // extras at all, and these calls would then throw.
        String nomeCliente = extras.getString("nomeConta");
        String numeroConta = extras.getString("conta");

        accountNameView = findViewById(ViewIds.accountName);
        accountNumberView = findViewById(ViewIds.accountNumber);

        accountNameView.setText(nomeCliente);
        accountNumberView.setText(numeroConta);

        //Personalizando componentes do header
        RelativeLayout layout = findViewById(ViewIds.header);

        ImageView logo = layout.findViewById(ViewIds.logo);
        TextView accountButton = layout.findViewById(ViewIds.accountButton);

        // INVISIBLE keeps the logo and account button's space in the header while hiding them.
        logo.setVisibility(View.INVISIBLE);
        accountButton.setVisibility(View.INVISIBLE);

        //Botão de sair no header
        ImageView logout = layout.findViewById(ViewIds.logoutButton);
        logout.setVisibility(View.VISIBLE);
        // Logout does not sign out here; it reports "logout" as the result through irDeslogar and
        // closes.
        logout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                irDeslogar();
            }
        });
	}

    /**
     * Returns the text "true" or "false" rather than a boolean, and "false" for null. For example,
     * "Saque e Troco" gives "true" here and in hasTroco, while "Somente Saque" gives "true" here
     * and "false" there.
     */
    private static String hasSaque(String description) {
        return Objects.nonNull(description) && description.contains("Saque") ? "true" : "false";
    }

    private static String hasTroco(String description) {
        return Objects.nonNull(description) && description.contains("Troco") ? "true" : "false";
    }

    /**
     * The dialog has an empty title and a single negative button whose only action is to dismiss
     * it.
     */
    private void showDialog(Activity activity, String msg){
        new AlertDialog.Builder(activity).setTitle("")
                .setMessage(msg)
                .setNegativeButton(activity.getString(StringIds.dialogButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /*
    * Voltar para tela de seleção de conta
    * */
    public void irSelecaoConta(View v){
        // setResult only hands this intent back to the caller as the result; the named target
        // class is not started from here.
        Intent intent = new Intent(this,MapSaqueTrocoMainActivity.class);
        intent.putExtra("metodo","selecaoConta");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns a reset search: both filters as boolean true, an empty term and the type
     * "Localização", then goes back so the caller receives these values.
     */
    public void onBtnVoltarClick(View view){
        Intent intent = new Intent();
        intent.putExtra("saque",true);
        intent.putExtra("troco",true);
        intent.putExtra("pesquisa","");
        intent.putExtra("tipoPesquisa", "Localização");
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Goes back without setting any result.
     */
    public void onBtnVoltarClickPesquisa(View view){ onBackPressed(); }

    public void continuar(View view) {

        try {
            String strPesquisa = this.searchInput.getText().toString();

            // The trim makes whitespace-only input count as empty and show the dialog, but the
            // untrimmed text is what gets sent.
            if (!strPesquisa.trim().isEmpty()) {
                // With no search type checked, the id is -1, this lookup yields null and the
                // getText call below throws; the catch at the end absorbs it, so the screen stays
                // open with no result.
                RadioButton tipoPesquisa = findViewById(this.searchTypeGroup.getCheckedRadioButtonId());

                RadioGroup saqueTrocoRadioGroup = findViewById(ViewIds.saqueTrocoGroup);
                int selectedId = saqueTrocoRadioGroup.getCheckedRadioButtonId();

                Intent intent = new Intent();
                // "saque" and "troco" are only added when a filter is checked, so the caller may
                // receive neither.
                if (selectedId != -1) {
                    RadioButton filtroPesquisa = findViewById(selectedId);
                    String description = filtroPesquisa.getText().toString();
                    intent.putExtra("saque", hasSaque(description));
                    intent.putExtra("troco", hasTroco(description));
                }
                intent.putExtra("pesquisa", strPesquisa);
                intent.putExtra("tipoPesquisa", tipoPesquisa.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                this.showDialog(this, getString(StringIds.searchEmptyMessage));
            }
        }catch (Exception e){}
    }

    /*
    * Deslogar
    * */
    private void irDeslogar(){
        Intent intent = new Intent(this,MapSaqueTrocoMainActivity.class);
        intent.putExtra("metodo","logout");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Clicks are handled by the separate public methods and the logout listener, so this listener
     * body does nothing.
     */
    @Override
    public void onClick(View view) {
    }
}

package br.gov.norneto.util;

import android.util.Log;

import br.gov.norneto.model.enums.TipoChavePix;

import java.text.MessageFormat;
import java.util.InputMismatchException;
import java.util.Objects;

/*
 * Classe utilizada para detectar e formatar o tipo de chave Pix que está entrando
 */
public abstract class PixKeyUtils {

    // Separa CPF ou CNPJ e aplica a formatação padrão
    private static String formatCpfCnpj(String input) {
        // Up to 11 digits is formatted as CPF (000.000.000-00) and more as CNPJ
        // (00.000.000/0000-00). Fewer than 11 digits, or 12-13 digits, throw
        // StringIndexOutOfBoundsException.
        input = input.replaceAll("[^\\d]", "");
        return input.length() <= 11
                ? MessageFormat.format("{0}.{1}.{2}-{3}",
                input.substring(0, 3),
                input.substring(3, 6),
                input.substring(6, 9),
                input.substring(9, 11))
                : MessageFormat.format("{0}.{1}.{2}/{3}-{4}",
                input.substring(0, 2),
                input.substring(2, 5),
                input.substring(5, 8),
                input.substring(8, 12),
                input.substring(12, 14));
    }

    /**
     * Strips non-digits, then rejects any length other than 14 and the ten all-repeated sequences.
     */
    public static boolean isValidCnpj(String paramString) {
        String str = digitsOnly(paramString);
        if (str.equals("00000000000000")
                || str.equals("11111111111111")
                || str.equals("22222222222222")
                || str.equals("33333333333333")
                || str.equals("44444444444444")
                || str.equals("55555555555555")
                || str.equals("66666666666666")
                || str.equals("77777777777777")
                || str.equals("88888888888888")
                || str.equals("99999999999999")
                || (str.length() != 14))
            return false;
        char dig13, dig14;
        int sm, i, r, num, peso;
        try {
            sm = 0;
            peso = 2;
            // Weights 2..9 repeat from the right over the first 12 digits. Remainder 0 or 1 gives
            // '0', otherwise 11-r. Adding 48 turns the digit into its character.
            for (i = 11; i >= 0; i--) {
                num = (str.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig13 = '0';
            else
                dig13 = (char) ((11 - r) + 48);
            sm = 0;
            peso = 2;
            // The second digit uses the same weights over the first 13 digits, which include the
            // first check digit.
            for (i = 12; i >= 0; i--) {
                num = (str.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }
            r = sm % 11;
            if ((r == 0) || (r == 1)) {
                dig14 = '0';
            } else
                dig14 = (char) ((11 - r) + 48);
            return (dig13 == str.charAt(12) && dig14 == str.charAt(13));
        } catch (InputMismatchException erro) {
            Log.e("EntryUtils", "Erro ao verificar se tipo da chave é CNPJ", erro);
            return false;
        }
    }

    /**
     * Strips non-digits, then rejects any length other than 11 and the ten all-repeated sequences.
     */
    public static boolean isValidCpf(String paramString) {
        String str = digitsOnly(paramString);
        if (str.equals("00000000000")
                || str.equals("11111111111")
                || str.equals("22222222222")
                || str.equals("33333333333")
                || str.equals("44444444444")
                || str.equals("55555555555")
                || str.equals("66666666666")
                || str.equals("77777777777")
                || str.equals("88888888888")
                || str.equals("99999999999")
                || (str.length() != 11))
            return (false);
        char dig10, dig11;
        int sm, i, r, num, peso;
        try {
            sm = 0;
            peso = 10;
            // Weights 10 down to 2 over the first 9 digits, and 11-(sum%11) of 10 or 11 becomes
            // '0'. For 529982247, the sum 295 gives 295%11=9 and a digit of 2.
            for (i = 0; i < 9; i++) {
                num = (str.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig10 = '0';
            } else
                dig10 = (char) (r + 48);
            sm = 0;
            peso = 11;
            // Weights 11 down to 2 over the first 10 digits. 5299822472 sums to 347 and gives 5,
            // so 52998224725 is valid.
            for (i = 0; i < 10; i++) {
                num = (str.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else
                dig11 = (char) (r + 48);
            return (dig10 == str.charAt(9) && dig11 == str.charAt(10));
        } catch (InputMismatchException erro) {
            Log.e("EntryUtils", "Erro ao verificar se tipo da chave é CPF", erro);
            return (false);
        }
    }

    /**
     * Valid lengths are 11 and 14, so at most one of the checks can pass.
     */
    public static boolean isValidCpfOrCnpj(String input) {
        return isValidCpf(input) || isValidCnpj(input);
    }

    public static boolean isValidEmail(String input) {

        if (Objects.nonNull(input))
            return input.matches("^[a-zA-Z0-9_!#$%&’*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$");

        return false;
    }

    public static boolean isValidEvp(String input) {

        if (Objects.nonNull(input))
            return input.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

        return false;
    }

    public static boolean isValidPhone(String input) {
        try {
            if (Objects.nonNull(input)) {
                // A leading '+' drops three characters, the plus and two more, before counting.
                // "+5511987654321" leaves 11 digits. Empty or too short input throws and is
                // caught, returning false.
                String str = input.charAt(0) == '+' ? input.substring(3) : input;
                return digitsOnly(str).length() == 11;
            }
        } catch (Exception erro) {
            Log.e("EntryUtils", "Erro ao verificar se tipo da chave é telefone", erro);
        }
        return false;
    }

    /**
     * Formata o número do celular para o padrão (XX) 00000-0000
     *
     * @param phoneNumber: O número de celular a ser formatado
     * @return phoneNumber formatado
     */
    private static String formatPhone(String phoneNumber) {
        // Uses the same prefix rule as isValidPhone and expects 11 digits. "11987654321" becomes
        // "(11) 98765-4321", and shorter input throws.
        int begin = phoneNumber.charAt(0) == '+' ? 3 : 0;
        phoneNumber = phoneNumber.substring(begin).replaceAll("[^\\d]", "");
        return MessageFormat.format("({0}) {1}-{2}",
                phoneNumber.substring(0, 2),
                phoneNumber.substring(2, 7),
                phoneNumber.substring(7, 11));
    }

    /**
     * Extrai apenas os números da string passada como parâmetro
     *
     * @param input: A string a ser filtrada
     * @return String da key preenchida apenas com números
     */
    private static String digitsOnly(String input) {
        return Objects.nonNull(input) ? input.replaceAll("[^\\d]", "") : "";
    }

    /**
     * Verifica se o conteúdo de input é EMAIL, EVP, CPF/CNPJ ou TELEFONE
     *
     * @param input: A chave que está sendo digitada pelo usuário
     * @return O tipo de chave Pix que o input corresponde
     */
    public static TipoChavePix detectKeyType(String input) {
        // Order matters. An 11-digit string that is a valid CPF is reported as CPF_CNPJ before
        // phone is tried. Null input fails every check and returns null.
        if (isValidEmail(input))
            return TipoChavePix.EMAIL;
        if (isValidEvp(input))
            return TipoChavePix.EVP;
        if (isValidCpfOrCnpj(input))
            return TipoChavePix.CPF_CNPJ;
        if (isValidPhone(input))
            return TipoChavePix.PHONE;
        return null;
    }

    /**
     * Formata @param inputKey de acordo com seu tipo
     * @param inputKey é a chave PIx já limpa de formatação que será tratada
     * @param keyType é o tipo de chave que será usada para formatar a inputKey
     * @return inputKey formatada, dependendo de seu tipo
     */
    public static String formatKey(String inputKey, TipoChavePix keyType) {
        // Only CPF_CNPJ and PHONE are reformatted. Other types and a null keyType return the input
        // unchanged.
        return TipoChavePix.CPF_CNPJ.equals(keyType) ? formatCpfCnpj(inputKey) : TipoChavePix.PHONE.equals(keyType) ?
                formatPhone(inputKey) : inputKey;
    }
}

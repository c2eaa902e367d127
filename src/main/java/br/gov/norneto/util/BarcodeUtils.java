package br.gov.norneto.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-digit helpers for 44-digit barcodes. The extract methods need at least 44 characters,
 * otherwise substring throws.
 */
public abstract class BarcodeUtils {
    /**
     * Algoritmo Modulo 10 para validação
     * @param barcode String contendo o numero do codigo de barras
     * @return int digito verificador
     */
    protected static int mod10CheckDigit(String barcode) {
        // Doubles every second digit starting from the rightmost and adds the digits of each
        // product. For "12", 2*2=4 plus 1 gives 5, so the check digit is 5. A non-digit character
        // throws NumberFormatException, and an empty string yields 0.
        int codeLength = barcode.length();
        int single = 0;
        int total = 0;
        int[] codeArray = new int[codeLength];
        boolean odd = true;

        // extrai digito por posicao
        for (int i = codeLength-1; i >= 0; i--) {
            single = Integer.parseInt(barcode.substring(i, i+1));
            codeArray[i] = single;
            if (odd) {
                single *= 2;
                // soma total e atribui valor par
                if( single >= 10 ) {
                    total += (single / 10) + (single % 10) ;
                } else {
                    total += single;
                }
            } else {
                // soma total
                total += single;
            }
            // opcao par/impar
            odd = !odd;
        }
        int mod = total % 10;
        int cd = 0;
        // calcula digito verificador
        if( mod != 0 ) {
            cd = 10 - mod;
        }
        return cd;
    }

    /**
     * Algoritmo Modulo 11 para validação
     * Regra : Modulo 11 de 2 a 9 da direita para a esquerda.
     * O resto da divisao por 11 deve resultar em:
     * digito verificador == 0, 		se resto for igual a 0 ou 1;
     * digito verificador == 1, 		se resto for igual a 10;
     * digito verificador == 11-resto, 	se resto for entre 2 e 9;
     * @param barcode String contendo o numero do codigo de barras
     * @return int digito verificador
     */
    protected static int mod11CheckDigit(String barcode) {
        // Weights 2..9 repeat from the right. For "123", 3*2+2*3+1*4=16 and 16%11=5, so the digit
        // is 6.
        int codeLength = barcode.length();
        int single = 0;
        int total = 0;
        int mod = 0;
        int cd = 1;
        int[] codeArray = new int[codeLength];
        // define peso de validacao
        int base = 2;
        // extrai digito por posicao
        for (int i = codeLength-1; i >= 0; i--) {
            single = Integer.parseInt(barcode.substring(i, i+1));
            codeArray[i] = single;
            total += single * base;

            if( base == 9 ) {
                base = 2;
            } else {
                base++;
            }
        }
        mod = total % 11;
        // calcula digito verificador
        if( mod != 0 && mod != 1 ) {
            if( mod == 10 ) {
                cd = 1;
            } else {
                cd = 11 - mod;
            }
        } else {
            cd = 0;
        }
        return cd;
    }

    /**
     * Algoritmo Modulo 11 para validação
     * Regra : Modulo 11 de 2 a 9 da direita para a esquerda.
     * digito verificador == 1 se resto for igual a 0, 1 ou 10; senao 11-resto.
     * @param barcode String contendo o numero do codigo de barras
     * @return int digito verificador
     */
    private static int mod11CheckDigitAlt(String barcode) {
        // Same weighting as mod11CheckDigit, except remainder 0 gives 1 here instead of 0.
        int codeLength = barcode.length();
        int single;
        int total = 0;
        int mod;
        int cd = 1;
        int[] codeArray = new int[codeLength];
        // define peso de validacao
        int base = 2;
        // extrai digito por posicao
        for (int i = codeLength-1; i >= 0; i--) {
            single = Integer.parseInt(barcode.substring(i, i+1));
            codeArray[i] = single;
            total += single * base;

            if( base == 9 ) {
                base = 2;
            } else {
                base++;
            }
        }
        mod = total % 11;
        // calcula digito verificador
        if( mod != 0 && mod != 10 && mod != 1 ) {
            cd = 11 - mod;
        }
        return cd;
    }

    public static String extractConvenioCode(String code) {
        if (code == null || !code.startsWith("8"))
            return null;

        // The third digit selects the algorithm. Any value other than 6-9 leaves cdToValidate at
        // -1, so the check below returns null.
        String idValor = code.substring(2,3);
        String cd = code.substring(3,4);
        String shortcode = code.substring(0, 3);
        // fullcode is the 43 digits without the general check digit at index 3.
        String longcode = code.substring(4, 44);
        String fullcode = shortcode.concat(longcode);
        int cdToValidate = -1;


        // idValor = 6 ou 7 - módulo 10
        // idValor = 8 ou 9 - módulo 11
        if( idValor.equals("6") || idValor.equals("7")) {
            cdToValidate = mod10CheckDigit(fullcode);
        } else if (idValor.equals("8") || idValor.equals("9")) {
            cdToValidate = mod11CheckDigit(fullcode);
        }

        if (cdToValidate != Integer.parseInt(cd))
            return null;

        List<String> codeList = new ArrayList<>();
        int[] digitArray = new int[4];

        // Splits the original 44 digits, including the general digit, into four 11-digit blocks
        // and appends each block's own digit, giving 48 characters.
        for (int i = 0, start = 0, end = 11; i < digitArray.length;
             i++, start +=11, end += 11) {
            codeList.add(code.substring(start, end));

            // idValor = 6 ou 7 - módulo 10
            // idValor = 8 ou 9 - módulo 11
            if( idValor.equals("6") || idValor.equals("7")) {
                 digitArray[i] = mod10CheckDigit(codeList.get(i));
            } else if (idValor.equals("8") || idValor.equals("9")) {
                digitArray[i] = mod11CheckDigit(codeList.get(i));
            }
        }

        String cleanBarcodeString = "";

        for (int i = 0; i < codeList.size(); i++) {
            cleanBarcodeString += codeList.get(i) + digitArray[i];
        }

        return cleanBarcodeString;
    }

    /**
     * There is no prefix check here. The general digit sits at index 4 and is validated with the
     * alternate mod 11 over the other 43 digits.
     */
    public static String extractTaxPaymentData(String code) {
        if (code == null) return null;

        String shortcode = code.substring(0, 3);
        String identifier = code.substring(3, 4);
        String cd = code.substring(4, 5);
        String reference = code.substring(5, 9);
        String data = code.substring(9, 19);
        String tax = code.substring(19, 44);

        String validationDigitCode = code.substring(0, 4) + code.substring(5, 44);
        int cdToValidate = mod11CheckDigitAlt(validationDigitCode);

        if (cdToValidate != Integer.parseInt(cd))
            return null;

        List<String> codeList = new ArrayList<>();
        int[] digitArray = new int[3];

        codeList.add(shortcode.concat(identifier).concat(tax.substring(0, 5)));
        codeList.add(tax.substring(5, 15));
        codeList.add(tax.substring(15, 25));

        for (int i = 0; i < digitArray.length; i++) {
            digitArray[i] = mod10CheckDigit(codeList.get(i));
        }


        // 47 characters in total. The block lengths are 9+1, 10+1 and 10+1, each closed by its mod
        // 10 digit, followed by cd, reference (4) and data (10).
        String communicationCode =
                codeList.get(0) + digitArray[0] +
                        codeList.get(1) + digitArray[1] +
                        codeList.get(2) + digitArray[2] +
                        cd +
                        reference +
                        data;

        return communicationCode;
    }
}

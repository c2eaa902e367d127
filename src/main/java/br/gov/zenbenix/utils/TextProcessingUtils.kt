/*
 * Helpers for cleaning up text read from documents. They reformat postal codes and dates,
 * normalize text for matching and pull text out from between two patterns. containsAnyKeyword
 * builds on normalizeText, which in turn relies on removeAccents.
 */
package br.gov.zenbenix.utils

import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class TextProcessingUtils {
    companion object {

        /**
         * Non-digits are stripped, and eight digits become "12345-678"; any other length returns
         * the original input untouched, not the stripped digits.
         */
        fun formatZipCode(value: String?): String? {
            if (value.isNullOrBlank()) return null
            val cleaned = value.replace(Regex("\\D"), "")
            return if (cleaned.length == 8) {
                cleaned.substring(0, 5) + "-" + cleaned.substring(5)
            } else value
        }

        fun formatDateString(value: String?): String? {
            if (value.isNullOrBlank()) return null
            // Formats are tried in order with strict parsing, and the first that parses is
            // rewritten as dd/MM/yyyy. yyyy reads a two-digit year literally (as 00xx), so a year
            // under 1000 is left to the fallback below.
            val formats = listOf("dd/MM/yyyy", "d/M/yyyy", "dd-MM-yyyy", "d-M-yyyy", "yyyy-MM-dd", "yyyyMMdd")
            for (fmt in formats) {
                try {
                    val sdf = SimpleDateFormat(fmt, Locale.getDefault())
                    sdf.isLenient = false
                    val d = sdf.parse(value.trim())
                    if (d != null && sdf.calendar.get(Calendar.YEAR) >= 1000) {
                        val out = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        return out.format(d)
                    }
                } catch (_: Exception) {
                }
            }
            // The fallback takes the first day, month and year separated by "/", "." or "-", even
            // inside longer text.
            val regex = Pattern.compile("(\\d{1,2})[/.-](\\d{1,2})[/.-](\\d{2,4})")
            val m = regex.matcher(value)
            if (m.find()) {
                val day = m.group(1)?.padStart(2, '0')
                val month = m.group(2)?.padStart(2, '0')
                var year = m.group(3)
                if (year != null && year.length == 2) {
                    // A two-digit year above 50 goes to the 1900s, otherwise to the 2000s:
                    // "5.3.98" gives "05/03/1998" and "1-2-07" gives "01/02/2007".
                    year = if (year.toInt() > 50) "19$year" else "20$year"
                }
                return "$day/$month/$year"
            }
            // Text that no format or the pattern can read is returned as given.
            return value
        }

        /**
         * Example: "São Paulo-SP!" becomes "sao paulo sp", since accents are dropped, case is
         * lowered, other symbols become spaces and spaces are collapsed and trimmed.
         */
        fun normalizeText(text: String): String {
            val withoutAccents = removeAccents(text)
            val lower = withoutAccents.lowercase(Locale.getDefault())
            val cleaned = lower.replace(Regex("[^a-z0-9\\s]"), " ")
            return cleaned.replace(Regex("\\s+"), " ").trim()
        }

        fun removeAccents(text: String): String {
            // NFD splits a letter such as "ç" into "c" plus a combining mark, and removing the
            // marks leaves the plain letter.
            val nfd = Normalizer.normalize(text, Normalizer.Form.NFD)
            return Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
                    .matcher(nfd)
                    .replaceAll("")
        }

        /**
         * Both text and keywords are normalized, so matching ignores case, accents and
         * punctuation; the loop stops at the first hit, and an empty list returns false.
         */
        fun containsAnyKeyword(text: String, keywords: List<String>): Boolean {
            val n = normalizeText(text)
            var res = false
            for (k in keywords) {
                if (n.contains(normalizeText(k))) {
                    res = true
                    break
                }
            }
            return res
        }

        fun extractBetween(text: String, startPattern: String, endPattern: String): String? {
            // Both patterns are regular expressions, not literal text. The lazy group takes the
            // shortest span between them, and DOTALL lets that span cross line breaks.
            val p = Pattern.compile("$startPattern(.*?)$endPattern", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
            val m = p.matcher(text)
            if (m.find()) {
                return m.group(1)?.trim()
            }
            return null
        }
    }
}

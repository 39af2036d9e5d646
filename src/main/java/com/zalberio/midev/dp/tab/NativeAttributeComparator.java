/*
 * Compares attribute values for TAB searches. String pairs can be compared ignoring case when the
 * system property search.tab.case-insensitive equals "true" in any letter case. The two-argument
 * compare defers to AttributeComparator for anything other than two non-null strings. The
 * three-argument form tests a LIKE pattern and returns 0 for a match and 1 otherwise.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.PatternUtilities;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NativeAttributeComparator implements Comparator<IAttributeValue> {
   private final boolean m_caseInsensitiveSearch;

   private NativeAttributeComparator(boolean caseInsensitiveSearch) {
      m_caseInsensitiveSearch = caseInsensitiveSearch;
   }

   public static NativeAttributeComparator newInstance() {
      // The property is read once per instance, so changing it later does not affect comparators
      // already created.
      boolean caseInsensitiveSearch = "true".equalsIgnoreCase(System.getProperty("search.tab.case-insensitive"));
      return new NativeAttributeComparator(caseInsensitiveSearch);
   }

   public int compare(IAttributeValue lhs, IAttributeValue rhs) {
      if (m_caseInsensitiveSearch && isStringComparison(lhs, rhs)) {
         return lhs.getString().compareToIgnoreCase(rhs.getString());
      }

      return AttributeComparator.getInstance().compare(lhs, rhs);
   }

   public int compare(IAttributeValue lhs, IAttributeValue rhs, Character escapeCharacter) {
      if (!isStringComparison(lhs, rhs)) {
         // Null or non-string operands always count as a non-match.
         return 1;
      }

      final String regex;
      if (escapeCharacter != null) {
         // rhs supplies the pattern and lhs is the text tested against it.
         regex = PatternUtilities.LikeToRegex(rhs.getString(), escapeCharacter.charValue());
      } else {
         regex = PatternUtilities.LikeToRegex(rhs.getString());
      }

      final boolean matchResult;
      if (m_caseInsensitiveSearch) {
         // The pattern is compiled again on every call.
         Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
         Matcher matcher = pattern.matcher(lhs.getString());
         matchResult = matcher.matches();
      } else {
         matchResult = Pattern.matches(regex, lhs.getString());
      }

      return matchResult ? 0 : 1;
   }

   private boolean isStringComparison(IAttributeValue lhs, IAttributeValue rhs) {
      // Both null references and attribute values holding null rule out a string comparison.
      return lhs != null && rhs != null && !lhs.isNull() && !rhs.isNull() && lhs.getDataType() == AttributeType.STRING && rhs.getDataType() == AttributeType.STRING;
   }
}

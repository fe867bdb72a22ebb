package burp;

import java.text.Normalizer;

class TextNormalizer
{
  // NFKC, so that compatibility forms of the same letters compare equal
  static String normalize(String text)
  {
    return Normalizer.normalize(text, Normalizer.Form.NFKC);
  }
}

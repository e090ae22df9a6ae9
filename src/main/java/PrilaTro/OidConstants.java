/*
 * Holds object identifiers as dotted-decimal strings: signature, encryption and digest algorithms,
 * PKCS #7, #9 and #12 content types, attributes and bag types, X.500 name attributes and X.509
 * extensions. toHashName is the only behaviour here. It maps a digest identifier to a short
 * lowercase hash name and throws for anything it does not know. Callers compare against these
 * constants by exact string equality, so an identifier must match a value here character for
 * character.
 */
package PrilaTro;

/**
 * A static holder with no instance state; everything is a public constant or a static method.
 */
class OidConstants {
   /**
    * DSA key and signature identifiers, followed by the RSA family, where the last arc picks the
    * padding or the digest paired with RSA.
    */
   public static final String DSA_OID = "1.2.840.10040.4.1";
   public static final String DSA_WITH_SHA1_OID = "1.2.840.10040.4.3";
   public static final String RSA_ENCRYPTION_OID = "1.2.840.113549.1.1.1";
   public static final String MD2_WITH_RSA_OID = "1.2.840.113549.1.1.2";
   public static final String MD5_WITH_RSA_OID = "1.2.840.113549.1.1.4";
   public static final String SHA1_WITH_RSA_OID = "1.2.840.113549.1.1.5";
   public static final String MGF1_OID = "1.2.840.113549.1.1.8";
   public static final String RSASSA_PSS_OID = "1.2.840.113549.1.1.10";
   public static final String SHA256_WITH_RSA_OID = "1.2.840.113549.1.1.11";
   public static final String SHA384_WITH_RSA_OID = "1.2.840.113549.1.1.12";
   public static final String SHA512_WITH_RSA_OID = "1.2.840.113549.1.1.13";
   public static final String SHA224_WITH_RSA_OID = "1.2.840.113549.1.1.14";
   public static final String RSAES_OAEP_OID = "1.2.840.113549.1.1.7";
   /**
    * Elliptic-curve public key and ECDSA signature identifiers; the SHA-2 variants sit one arc
    * deeper than ECDSA with SHA-1.
    */
   public static final String EC_PUBLIC_KEY_OID = "1.2.840.10045.2.1";
   public static final String ECDSA_WITH_SHA1_OID = "1.2.840.10045.4.1";
   public static final String ECDSA_WITH_SHA224_OID = "1.2.840.10045.4.3.1";
   public static final String ECDSA_WITH_SHA256_OID = "1.2.840.10045.4.3.2";
   public static final String ECDSA_WITH_SHA384_OID = "1.2.840.10045.4.3.3";
   public static final String ECDSA_WITH_SHA512_OID = "1.2.840.10045.4.3.4";
   /**
    * PKCS #7 content types. The enveloped (…7.3) and signed (…7.2) entries are declared out of
    * numeric order, which has no effect on lookups.
    */
   public static final String PKCS7_DATA_OID = "1.2.840.113549.1.7.1";
   public static final String PKCS7_ENVELOPED_OID = "1.2.840.113549.1.7.3";
   public static final String PKCS7_SIGNED_OID = "1.2.840.113549.1.7.2";
   public static final String PKCS7_ENCRYPTED_OID = "1.2.840.113549.1.7.6";
   /**
    * PKCS #9 attributes, including the compressed-data content type and the zlib algorithm that
    * live under the …9.16 branch.
    */
   public static final String UNSTRUCTURED_NAME_OID = "1.2.840.113549.1.9.2";
   public static final String CONTENT_TYPE_OID = "1.2.840.113549.1.9.3";
   public static final String MESSAGE_DIGEST_OID = "1.2.840.113549.1.9.4";
   public static final String SIGNING_TIME_OID = "1.2.840.113549.1.9.5";
   public static final String UNSTRUCTURED_ADDRESS_OID = "1.2.840.113549.1.9.8";
   public static final String SMIME_CAPABILITIES_OID = "1.2.840.113549.1.9.15";
   public static final String COMPRESSED_DATA_OID = "1.2.840.113549.1.9.16.1.9";
   public static final String ZLIB_COMPRESS_OID = "1.2.840.113549.1.9.16.3.8";
   public static final String FRIENDLY_NAME_OID = "1.2.840.113549.1.9.20";
   public static final String LOCAL_KEY_ID_OID = "1.2.840.113549.1.9.21";
   public static final String X509_CERT_TYPE_OID = "1.2.840.113549.1.9.22.1";
   /**
    * Password-based encryption schemes from PKCS #12, each combining SHA-1 with a cipher and key
    * size.
    */
   public static final String PBE_SHA1_RC4_128_OID = "1.2.840.113549.1.12.1.1";
   public static final String PBE_SHA1_RC4_40_OID = "1.2.840.113549.1.12.1.2";
   public static final String PBE_SHA1_3DES_OID = "1.2.840.113549.1.12.1.3";
   public static final String PBE_SHA1_2DES_OID = "1.2.840.113549.1.12.1.4";
   public static final String PBE_SHA1_RC2_128_OID = "1.2.840.113549.1.12.1.5";
   public static final String PBE_SHA1_RC2_40_OID = "1.2.840.113549.1.12.1.6";
   /**
    * PKCS #12 bag types for keys, shrouded keys and certificates.
    */
   public static final String PKCS12_KEY_BAG_OID = "1.2.840.113549.1.12.10.1.1";
   public static final String PKCS12_SHROUDED_KEY_BAG_OID = "1.2.840.113549.1.12.10.1.2";
   public static final String PKCS12_CERT_BAG_OID = "1.2.840.113549.1.12.10.1.3";
   /**
    * Digest and symmetric cipher identifiers under the RSA arc.
    */
   public static final String MD5_OID = "1.2.840.113549.2.5";
   public static final String RC2_CBC_OID = "1.2.840.113549.3.2";
   public static final String RC4_OID = "1.2.840.113549.3.4";
   public static final String DES3_CBC_OID = "1.2.840.113549.3.7";
   /**
    * Vendor-specific attribute identifiers under the private-enterprise arc 1.3.6.1.4.1.311.
    */
   public static final String MS_CSP_NAME_OID = "1.3.6.1.4.1.311.17.1";
   public static final String MS_USER_PRINCIPAL_NAME_OID = "1.3.6.1.4.1.311.20.2.3";
   public static final String MS_NTDS_REPLICATION_OID = "1.3.6.1.4.1.311.25.1";
   /**
    * Identifiers under the 1.3.14.3.2 arc, including SHA-1, which is the value toHashName maps to
    * "sha1".
    */
   public static final String DES_CBC_OID = "1.3.14.3.2.7";
   public static final String SHA1_OID = "1.3.14.3.2.26";
   public static final String SHA1_WITH_RSA_OIW_OID = "1.3.14.3.2.29";
   /**
    * SHA-2 digest identifiers. Numerically SHA-224 comes last (…2.4), even though it is the
    * shortest hash.
    */
   public static final String SHA256_OID = "2.16.840.1.101.3.4.2.1";
   public static final String SHA384_OID = "2.16.840.1.101.3.4.2.2";
   public static final String SHA512_OID = "2.16.840.1.101.3.4.2.3";
   public static final String SHA224_OID = "2.16.840.1.101.3.4.2.4";
   /**
    * The AES arc, followed by CBC modes for 128-, 192- and 256-bit keys.
    */
   public static final String AES_OID = "2.16.840.1.101.3.4.1";
   public static final String AES128_CBC_OID = "2.16.840.1.101.3.4.1.2";
   public static final String AES192_CBC_OID = "2.16.840.1.101.3.4.1.22";
   public static final String AES256_CBC_OID = "2.16.840.1.101.3.4.1.42";
   /**
    * X.500 distinguished-name attribute types used in subject and issuer names.
    */
   public static final String COMMON_NAME_OID = "2.5.4.3";
   public static final String SURNAME_OID = "2.5.4.4";
   public static final String SERIAL_NUMBER_OID = "2.5.4.5";
   public static final String COUNTRY_NAME_OID = "2.5.4.6";
   public static final String LOCALITY_NAME_OID = "2.5.4.7";
   public static final String STATE_NAME_OID = "2.5.4.8";
   public static final String STREET_ADDRESS_OID = "2.5.4.9";
   public static final String ORGANIZATION_NAME_OID = "2.5.4.10";
   public static final String ORG_UNIT_NAME_OID = "2.5.4.11";
   public static final String TITLE_OID = "2.5.4.12";
   public static final String POSTAL_CODE_OID = "2.5.4.17";
   public static final String GIVEN_NAME_OID = "2.5.4.42";
   public static final String INITIALS_OID = "2.5.4.43";
   /**
    * Directory attributes under the 0.9.2342 arc, plus the PKCS #9 email attribute.
    */
   public static final String UID_OID = "0.9.2342.19200300.100.1.1";
   public static final String MAIL_OID = "0.9.2342.19200300.100.1.3";
   public static final String EMAIL_OID = "1.2.840.113549.1.9.1";
   public static final String DOMAIN_COMPONENT_OID = "0.9.2342.19200300.100.1.25";
   /**
    * X.509 certificate extension identifiers, followed by the PKCS #9 extension-request attribute.
    */
   public static final String SUBJECT_KEY_ID_OID = "2.5.29.14";
   public static final String KEY_USAGE_OID = "2.5.29.15";
   public static final String SUBJECT_ALT_NAME_OID = "2.5.29.17";
   public static final String BASIC_CONSTRAINTS_OID = "2.5.29.19";
   public static final String AUTHORITY_KEY_ID_OID = "2.5.29.35";
   public static final String EXTENDED_KEY_USAGE_OID = "2.5.29.37";
   public static final String EXTENSION_REQUEST_OID = "1.2.840.113549.1.9.14";

   /**
    * Only pure digest identifiers are mapped; signature identifiers are not. For example,
    * "2.16.840.1.101.3.4.2.1" returns "sha256", while SHA256_WITH_RSA_OID falls through and
    * throws. A null argument fails on the first equals call with a NullPointerException.
    */
   public static String toHashName(String oid) {
      if (oid.equals("1.2.840.113549.2.5")) {
         return "md5";
      } else if (oid.equals("1.3.14.3.2.26")) {
         return "sha1";
      } else if (oid.equals("2.16.840.1.101.3.4.2.1")) {
         return "sha256";
      } else if (oid.equals("2.16.840.1.101.3.4.2.2")) {
         return "sha384";
      } else if (oid.equals("2.16.840.1.101.3.4.2.3")) {
         return "sha512";
      } else if (oid.equals("2.16.840.1.101.3.4.2.4")) {
         return "sha224";
      } else {
         // The method declares no throws clause, so EncodingException has to be an unchecked
         // exception for this line to compile.
         throw new EncodingException("Unknown hash oid:" + oid);
      }
   }
}

package com.solrilor.nfast.marshall;

/**
 * Mechanism numbers as they go on the wire, named by the form of their cipher text (see
 * M_CipherText); the number is printed beside the name.
 */
public class M_Mech {

    /**
     * Casting to int before the switch makes a long outside int range wrap around. Any value with
     * no name returns "???" rather than throwing.
     */
    static public String toString(long v) {
        switch ((int) v) {
        // The name is the cipher text form, not the mechanism, so many numbers share one name; for
        // example, 1 and 3 both give Generic64.
        case 1: case 3: case 4: case 5: case 6: case 7: case 9: case 12: case 13: case 19: case 20: case 22: case 24: case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 37: case 38: case 40: case 41: case 42: case 43: case 47: case 48: case 49: case 50: return "Generic64";
        case 14: case 15: case 16: case 17: case 21: case 35: case 39: case 51: return "Generic64MAC";
        case 2: case 57: case 58: case 59: case 60: return "RSApPKCS1";
        case 61: return "RSApPKCS1OAEP";
        case 36: return "RSApSETOAEP";
        case 10: return "DSA";
        case 26: return "DHKeyExchange";
        case 27: return "ElGamal";
        case 11: return "ArcFourpNONE";
        // Each hash form has two numbers, for example 44 and 55 for SHA1Hash.
        case 52: case 56: return "RIPEMD160Hash";
        case 44: case 55: return "SHA1Hash";
        case 45: case 54: return "MD5Hash";
        case 46: case 53: return "MD2Hash";
        default: return "???";
        }
    }
}

/*
 * Provides static string and byte encryption helpers: AES encryption and decryption in CBC and ECB
 * modes with a key taken from the UTF-8 bytes of a string, a reversible XOR-and-substitution
 * string cipher, and hex digests of strings. The string cipher in _encryptstring XORs character
 * codes with a cycling key schedule, writes each result as two hex digits and replaces each digit
 * with a symbol; _decryptstring walks the same path backwards. _process_globals must run first,
 * because it sets the default keys and the shared _byteconverter that _encryptstring reads without
 * creating its own.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;

import b4a.example.dateutils;

public class crypdecryp {
/**
 * Instance kept so the static methods can reach other modules' routines, such as _comfuncs._mid,
 * through its fields.
 */
private static crypdecryp mostCurrent = new crypdecryp();
/**
 * Default key, used by the string cipher whenever the caller passes an empty key; set in
 * _process_globals.
 */
public static String _clave_encriptar = "";
/**
 * When the chosen key equals this value, the string cipher selects its first pair of substitution
 * tables.
 */
public static String _clave_encriptar_codigos = "";
/**
 * Shared by all methods; _encryptstring uses it as it is, while each AES decrypt call replaces it
 * with a new instance.
 */
public static ByteConverter _byteconverter = null;
/**
 * References to other modules of the program; of these, only _comfuncs is used in this code.
 */
public anywheresoftware.b4a.keywords.Common __c = null;
public dateutils _dateutils = null;
public com.welvivex.dlock.main _main = null;
public com.welvivex.dlock.lockinit _lockinit = null;
public com.welvivex.dlock.gwlist _gwlist = null;
public com.welvivex.dlock.login _login = null;
public com.welvivex.dlock.comfuncs _comfuncs = null;
public com.welvivex.dlock.checkin _checkin = null;
public com.welvivex.dlock.about _about = null;
public com.welvivex.dlock.calendario _calendario = null;
public com.welvivex.dlock.invalidatecards _invalidatecards = null;
public com.welvivex.dlock.issuecards _issuecards = null;
public com.welvivex.dlock.reboot _reboot = null;
public com.welvivex.dlock.starter _starter = null;
public com.welvivex.dlock.superpassservice _superpassservice = null;
public com.welvivex.dlock.traductor _traductor = null;
public com.welvivex.dlock.transferlocks _transferlocks = null;
public com.welvivex.dlock.updatectmpass _updatectmpass = null;
public com.welvivex.dlock.usuarios _usuarios = null;
public com.welvivex.dlock.httputils2service _httputils2service = null;
public com.welvivex.dlock.xuiviewsutils _xuiviewsutils = null;
/**
 * A code module has no instance object to return, so this always throws.
 */
public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");}
/**
 * Initialises the shared statics; it has to run before any method relies on the default keys or on
 * _byteconverter.
 */
public static String _process_globals() throws Exception{
_clave_encriptar = main.decodeString(new byte[] {},584369);
_clave_encriptar_codigos = main.decodeString(new byte[] {},701312);
_byteconverter = new ByteConverter();
return "";
}
/**
 * The key's UTF-8 bytes serve as the AES key, so their count decides the key size, and they also
 * serve as the IV; the plaintext is decoded back from UTF-8.
 */
public static String  _decryptaescbc(anywheresoftware.b4a.BA _ba,byte[] _encryptedbytes,String _key) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper _cipher = null;
byte[] _keyb = null;
anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper _kg = null;
byte[] _decstring = null;
_cipher = new anywheresoftware.b4a.agraham.encryption.CipherWrapper();
_byteconverter = new ByteConverter();
_keyb = _key.getBytes("UTF8");
_cipher.Initialize("AES/CBC/PKCS7Padding");
_kg = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper();
_kg.Initialize("AES");
_kg.KeyFromBytes(_keyb);
// the key bytes double as the initialisation vector
_cipher.setInitialisationVector(_keyb);
// The final true makes the wrapper apply the IV set above; the ECB variant passes false.
_decstring = _cipher.Decrypt(_encryptedbytes,_kg.getKey(),true);
return _byteconverter.StringFromBytes(_decstring,"UTF8");
}
/**
 * Same key handling as _decryptaescbc, but ECB needs no IV, so each block is decrypted on its own.
 */
public static String  _decryptaesecb(anywheresoftware.b4a.BA _ba,byte[] _encryptedbytes,String _key) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper _cipher = null;
byte[] _keyb = null;
anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper _kg = null;
byte[] _decstring = null;
_cipher = new anywheresoftware.b4a.agraham.encryption.CipherWrapper();
_byteconverter = new ByteConverter();
_keyb = _key.getBytes("UTF8");
_cipher.Initialize("AES/ECB/PKCS5Padding");
_kg = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper();
_kg.Initialize("AES");
_kg.KeyFromBytes(_keyb);
_decstring = _cipher.Decrypt(_encryptedbytes,_kg.getKey(),false);
return _byteconverter.StringFromBytes(_decstring,"UTF8");
}
/**
 * Reverses _encryptstring: symbols become hex digits, hex pairs become codes, and the key schedule
 * is XORed out again; any malformed input returns "".
 */
public static String  _decryptstring(anywheresoftware.b4a.BA _ba,String _s,String _secretky1) throws Exception{
String _secretkey = "";
String _indice = "";
String _indice_hex = "";
String _str_contenedor = "";
int _max = 0;
int _i = 0;
int _n1 = 0;
String _codigos = "";
int[] _arreglointeger = null;
int[] _tablaclave = null;
int _ctrlmax = 0;
int _z = 0;
_secretkey = _secretky1;
if ((_secretky1).equals("")) { 
_secretkey = _clave_encriptar;
};
// substitution tables: _indice holds the encoded symbols, _indice_hex the hex digits they stand for
if ((_secretkey).equals(_clave_encriptar_codigos)) { 
_indice = "";
_indice_hex = "";
} else {
_indice = "";
_indice_hex = "";
};
// Each byte needs two hex digits, so an odd symbol count cannot be split into pairs.
if (_s.length()%2!=0) { 
return "";
};
_codigos = "";
// Index of the last byte; for example, 10 symbols give _max 4 and five codes.
_max = (int) (_s.length()/(double)2-1);
_arreglointeger = new int[(int) (_max+1)];
;
// map each encoded symbol back to its hex digit
{
final int step8 = 1;
final int limit8 = (int) (_s.length()-1);
_i = (int) (0) ;
for (;(step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8) ;_i = ((int)(0 + _i + step8))  ) {
_n1 = _indice.indexOf(BA.ObjectToString(Character.valueOf(_s.charAt(_i))));
if (_n1>=0) { 
// Integer division by three undoes the encoder's n1*3+rand offset; for example, a symbol found at
// 16 gives 5, the same hex digit the encoder started from.
_codigos = _codigos+mostCurrent._comfuncs._mid(_ba,_indice_hex,(int) (_n1/(double)3),(int) (1));
};
};
};
{
final int step26 = 1;
final int limit26 = _max;
_i = (int) (0) ;
for (;(step26 > 0 && _i <= limit26) || (step26 < 0 && _i >= limit26) ;_i = ((int)(0 + _i + step26))  ) {
try { 
// A symbol missing from _indice leaves _codigos short, and a pair that then fails to parse lands
// in the catch, which logs and returns "".
_arreglointeger[_i] = (int)(Bit.ParseInt(mostCurrent._comfuncs._mid(_ba,_codigos,(int) (_i*2),(int) (2)),(int) (16)));
} 
catch (Exception e38) {
(_ba.processBA != null ? _ba.processBA : _ba).setLastException(e38);
Common.LogImpl("","---Fallo en decodificacion---",0);
return "";
};
};
};
// The schedule sets _z to 1, so the key needs at least two characters for _tablaclave[_z] to
// exist.
_ctrlmax = _secretkey.length();
_tablaclave = _stringtoasciicodes(_ba,_secretkey);
// key positions cycle from 1, index 0 of the key is never used
_z = (int) (0);
{
final int step42 = 1;
final int limit42 = _max;
_i = (int) (0) ;
for (;(step42 > 0 && _i <= limit42) || (step42 < 0 && _i >= limit42) ;_i = ((int)(0 + _i + step42))  ) {
_z = (int) (_z+1);
if (_z>=_ctrlmax) { 
_z = (int) (1);};
// XOR is its own inverse, so this same schedule restores the codes that the encoder XORed.
_arreglointeger[_i] = Bit.Xor(_arreglointeger[_i],_tablaclave[_z]);
};
};
_str_contenedor = _intstostring(_ba,_arreglointeger);
// The cut equals the array length, so the whole decoded string is returned.
return _str_contenedor.substring((int) (0),(int) (_s.length()/(double)2));
}
/**
 * Mirrors _decryptaescbc, with the key bytes as both key and IV, and returns the raw cipher bytes
 * unencoded.
 */
public static byte[]  _encryptaescbc(anywheresoftware.b4a.BA _ba,byte[] _unencryptedbytes,String _key) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper _cipher = null;
byte[] _keyb = null;
anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper _kg = null;
byte[] _encryptedstring = null;
_cipher = new anywheresoftware.b4a.agraham.encryption.CipherWrapper();
_keyb = _key.getBytes("UTF8");
_cipher.Initialize("AES/CBC/PKCS7Padding");
_kg = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper();
_kg.Initialize("AES");
_kg.KeyFromBytes(_keyb);
// the key bytes double as the initialisation vector
_cipher.setInitialisationVector(_keyb);
_encryptedstring = _cipher.Encrypt(_unencryptedbytes,_kg.getKey(),true);
return _encryptedstring;
}
/**
 * ECB counterpart of _encryptaescbc; it uses no IV, so equal plaintext blocks under one key give
 * equal cipher blocks.
 */
public static byte[]  _encryptaesecb(anywheresoftware.b4a.BA _ba,byte[] _unencryptedbytes,String _key) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper _cipher = null;
byte[] _keyb = null;
anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper _kg = null;
byte[] _encryptedstring = null;
_cipher = new anywheresoftware.b4a.agraham.encryption.CipherWrapper();
_keyb = _key.getBytes("UTF8");
_cipher.Initialize("AES/ECB/PKCS5Padding");
_kg = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper();
_kg.Initialize("AES");
_kg.KeyFromBytes(_keyb);
_encryptedstring = _cipher.Encrypt(_unencryptedbytes,_kg.getKey(),false);
return _encryptedstring;
}
/**
 * Builds a string with one character per code, in array order; an empty array gives "".
 */
public static String  _intstostring(anywheresoftware.b4a.BA _ba,int[] _asciicodes) throws Exception{
String _cadena = "";
int _i = 0;
_cadena = "";
{
final int step2 = 1;
final int limit2 = (int) (_asciicodes.length-1);
_i = (int) (0) ;
for (;(step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2) ;_i = ((int)(0 + _i + step2))  ) {
_cadena = _cadena+BA.ObjectToString(Common.Chr(_asciicodes[_i]));
};
};
return _cadena;
}
/**
 * The output holds two symbols per input character when every hex digit is found in _indice_hex,
 * and because the symbols are chosen at random, the same input can encode differently from one
 * call to the next.
 */
public static String  _encryptstring(anywheresoftware.b4a.BA _ba,String _s,String _secretky1) throws Exception{
String _secretkey = "";
String _indice = "";
String _indice_hex = "";
String _cadena_values = "";
String _str_final_64_encriptado = "";
int[] _arreglointeger = null;
int[] _tablaclave = null;
int _ctrlmax = 0;
int _z = 0;
int _i = 0;
byte[] _bytetmp = null;
String _hexa = "";
int _rand = 0;
int _n1 = 0;
_str_final_64_encriptado = "";
_secretkey = _secretky1;
if ((_secretkey).equals("")) { 
_secretkey = _clave_encriptar;
};
// substitution tables: _indice holds the encoded symbols, _indice_hex the hex digits they stand for
if ((_secretkey).equals(_clave_encriptar_codigos)) { 
_indice = "";
_indice_hex = "";
} else {
_indice = "";
_indice_hex = "";
};
_ctrlmax = _secretkey.length();
_arreglointeger = _stringtoasciicodes(_ba,_s);
_tablaclave = _stringtoasciicodes(_ba,_secretkey);
// key positions cycle from 1, index 0 of the key is never used
_z = (int) (0);
{
final int step57 = 1;
final int limit57 = (int) (_s.length()-1);
_i = (int) (0) ;
for (;(step57 > 0 && _i <= limit57) || (step57 < 0 && _i >= limit57) ;_i = ((int)(0 + _i + step57))  ) {
_z = (int) (_z+1);
if (_z>=_ctrlmax) { 
_z = (int) (1);};
_arreglointeger[_i] = Bit.Xor(_arreglointeger[_i],_tablaclave[_z]);
};
};
_hexa = "";
{
final int step64 = 1;
final int limit64 = (int) (_arreglointeger.length-1);
_i = (int) (0) ;
for (;(step64 > 0 && _i <= limit64) || (step64 < 0 && _i >= limit64) ;_i = ((int)(0 + _i + step64))  ) {
// The cast keeps only the low 8 bits, so a code above 255 loses its high bits; for example, 0x141
// becomes 0x41 and does not decode back.
_bytetmp = new byte[]{(byte)(_arreglointeger[_i])};
// _padleft keeps exactly two digits per byte, so the decoder's fixed pairs line up.
_hexa = _hexa+_padleft(_ba,_byteconverter.HexFromBytes(_bytetmp),(int) (2));
};
};
// each hex digit becomes one of three symbols, picked at random
{
final int step71 = 1;
final int limit71 = (int) (_hexa.length()-1);
_i = (int) (0) ;
for (;(step71 > 0 && _i <= limit71) || (step71 < 0 && _i >= limit71) ;_i = ((int)(0 + _i + step71))  ) {
_n1 = _indice_hex.indexOf(_hexa.substring(_i,(int) (_i+1)));
if (_n1>=0) { 
_rand = Common.Rnd((int) (1),(int) (3));
// The offset picks a slot inside the group of three symbols for hex digit n1; for example, digit 5
// maps to 16 or 17, depending on the random value added.
_cadena_values = BA.NumberToString(_n1*3+_rand);
_str_final_64_encriptado = _str_final_64_encriptado+mostCurrent._comfuncs._mid(_ba,_indice,(int) (Double.parseDouble(_cadena_values)),(int) (1));
};
};
};
return _str_final_64_encriptado;
}
/**
 * Returns the hex of the digest the wrapper computes over the UTF-8 bytes; unlike _sha1hex, the
 * result is not lowercased.
 */
public static String  _md5hex(anywheresoftware.b4a.BA _ba,String _s) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper _m = null;
ByteConverter _d = null;
_m = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper();
_d = new ByteConverter();
return _d.HexFromBytes(_m.GetMessageDigest(_s.getBytes("UTF8"),""));
}
/**
 * Prepends _lengthtotal zeros and keeps the last _lengthtotal characters, so "A",2 gives "0A",
 * "1F3",2 is cut to "F3", and a length of 0 gives "".
 */
public static String  _padleft(anywheresoftware.b4a.BA _ba,String _input,int _lengthtotal) throws Exception{
int _i = 0;
String _padded = "";
_i = 0;
_padded = "";
{
final int step2 = 1;
final int limit2 = (int) (_lengthtotal-1);
_i = (int) (0) ;
for (;(step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2) ;_i = ((int)(0 + _i + step2))  ) {
_padded = _padded+"0";
};
};
_padded = _padded+_input;
return _padded.substring((int) (_padded.length()-_lengthtotal));
}
public static String  _sha1hex(anywheresoftware.b4a.BA _ba,String _s) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper _m = null;
ByteConverter _d = null;
_m = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper();
_d = new ByteConverter();
// Lowercased hex of the 20-byte SHA-1 digest, 40 characters long.
return _d.HexFromBytes(_m.GetMessageDigest(_s.getBytes("UTF8"),"SHA-1")).toLowerCase();
}
/**
 * Asc returns the UTF-16 code of each char, so values are not limited to ASCII; an empty string
 * gives an empty array.
 */
public static int[]  _stringtoasciicodes(anywheresoftware.b4a.BA _ba,String _s) throws Exception{
int[] _codes = null;
int _i = 0;
_codes = new int[(int) (_s.length())];
;
{
final int step2 = 1;
final int limit2 = (int) (_s.length()-1);
_i = (int) (0) ;
for (;(step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2) ;_i = ((int)(0 + _i + step2))  ) {
_codes[_i] = Common.Asc(_s.charAt(_i));
};
};
return _codes;
}
}

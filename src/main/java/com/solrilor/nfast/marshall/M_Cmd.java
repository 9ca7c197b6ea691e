/*
 * Maps numeric command codes to their names and back. Each named constant holds a code, toString
 * turns a code into its name through a switch, and toInt turns a name into its code through a
 * chain of string comparisons. The two lookups share no table, so the constants, the switch cases
 * and the number literals in toInt are three parallel lists that must be kept in step. An unknown
 * code gives "???" and an unknown name gives -1. Other classes in the package use the constants
 * directly, as M_Cmd_Args_BignumOp does when it checks its tag against BignumOp.
 */
package com.solrilor.nfast.marshall;

/**
 * The lookups are static, so callers use M_Cmd.toString(code) and M_Cmd.toInt(name) without
 * creating an instance.
 */
public class M_Cmd {
    /* the actual allocations */
    public final static int ErrorReturn = 0;
    public final static int ModExp = 1;
    public final static int ModExpCrt = 2;
    public final static int ModExpCrtPar = 3;
    /**
     * Code 4 has no constant, so toString(4) falls to the default and returns "???", and no name
     * maps to 4 in toInt.
     */
    public final static int GeneratePrime = 5;
    public final static int OldEnquiry = 6;
    /**
     * OldClearUnit (7) and ClearUnit (70) are separate codes with separate names, as are
     * OldEnquiry (6) and NewEnquiry (53), and OldMakeBlob (33) and MakeBlob (62), and both lookups
     * keep each pair apart.
     */
    public final static int OldClearUnit = 7;
    public final static int GenerateRandom = 8;
    public final static int GenerateKey = 9;
    public final static int GenerateKeyPair = 10;
    public final static int Import = 11;
    public final static int Duplicate = 12;
    public final static int GetKeyInfo = 13;
    public final static int Destroy = 14;
    public final static int Encrypt = 15;
    public final static int Decrypt = 16;
    public final static int Verify = 17;
    public final static int Export = 18;
    public final static int GetAppData = 19;
    public final static int SetAppData = 20;
    public final static int NewClient = 21;
    public final static int ExistingClient = 22;
    public final static int GetWhichModule = 23;
    public final static int MergeKeyIDs = 24;
    public final static int ServerStats = 25;
    public final static int GenerateLogicalToken = 26;
    public final static int WriteShare = 27;
    public final static int GetSlotList = 28;
    public final static int GetSlotInfo = 29;
    public final static int ReadShare = 30;
    public final static int OldExtEnquiry = 31;
    public final static int LoadBlob = 32;
    public final static int OldMakeBlob = 33;
    public final static int LoadLogicalToken = 34;
    public final static int EraseShare = 35;
    public final static int ChangeSharePIN = 36;
    public final static int WriteFile = 37;
    public final static int ReadFile = 38;
    public final static int EraseFile = 39;
    /**
     * Codes 40 to 44 run consecutively for the Programming names, while ProgrammingGetKeyList sits
     * apart at 57.
     */
    public final static int ProgrammingBegin = 40;
    public final static int ProgrammingBeginChunk = 41;
    public final static int ProgrammingLoadBlock = 42;
    public final static int ProgrammingEndChunk = 43;
    public final static int ProgrammingEnd = 44;
    public final static int FormatToken = 45;
    public final static int SetKNSO = 46;
    public final static int SetKM = 47;
    public final static int RemoveKM = 48;
    public final static int GetKMList = 49;
    public final static int InitialiseUnit = 50;
    public final static int Maintenance = 51;
    public final static int Fail = 52;
    public final static int NewEnquiry = 53;
    public final static int NoOp = 54;
    public final static int Sign = 55;
    public final static int ModuleInfo = 56;
    public final static int ProgrammingGetKeyList = 57;
    public final static int InsertSoftToken = 58;
    public final static int RemoveSoftToken = 59;
    public final static int GetChallenge = 60;
    /**
     * The AN names are not contiguous: ANModuleReset is 61, while the other three run from 65 to
     * 67.
     */
    public final static int ANModuleReset = 61;
    public final static int MakeBlob = 62;
    public final static int GetLogicalTokenInfo = 63;
    public final static int GetKML = 64;
    public final static int ANReadTerminated = 65;
    public final static int ANPleaseClearUnitSoon = 66;
    public final static int ANPleaseClearUnitNow = 67;
    public final static int PauseForNotifications = 68;
    public final static int Hash = 69;
    public final static int ClearUnit = 70;
    public final static int ChannelOpen = 71;
    public final static int ChannelUpdate = 72;
    public final static int GetACL = 73;
    public final static int SetACL = 74;
    public final static int DeriveKey = 75;
    public final static int RetryFailedModule = 76;
    /**
     * From BignumOp at 77 the codes run with no gaps up to 93.
     */
    public final static int BignumOp = 77;
    public final static int RSAImmedSignDecrypt = 78;
    public final static int RSAImmedVerifyEncrypt = 79;
    public final static int StatEnumTree = 80;
    public final static int StatGetValues = 81;
    public final static int CreateSEEWorld = 82;
    public final static int LoadJar = 83;
    public final static int DeleteSEEObject = 84;
    public final static int InstantiateObject = 85;
    public final static int InvokeMethod = 86;
    public final static int LoadRaw = 87;
    public final static int NVMemAlloc = 88;
    public final static int NVMemList = 89;
    public final static int NVMemOp = 90;
    public final static int NVMemFree = 91;
    public final static int GetRTC = 92;
    /**
     * SetRTC at 93 is the highest code, so any larger value and any negative value gives "???"
     * from toString.
     */
    public final static int SetRTC = 93;
    
    int value;
    
    /**
     * Casts the code to int before switching, so only the low 32 bits count. For example,
     * 4294967367 (2^32 + 71) becomes 71 and returns "ChannelOpen". Case labels must be distinct
     * compile-time constants, so two constants sharing a code would stop this class compiling.
     */
    static public String toString(long op) {
        switch ((int) op) {
        // Each case returns the name spelled exactly as its constant, and that is the spelling
        // toInt expects back.
        case ErrorReturn : return "ErrorReturn";
        case ModExp : return "ModExp";
        case ModExpCrt : return "ModExpCrt";
        case ModExpCrtPar : return "ModExpCrtPar";
        case GeneratePrime : return "GeneratePrime";
        case OldEnquiry : return "OldEnquiry";
        case OldClearUnit : return "OldClearUnit";
        case GenerateRandom : return "GenerateRandom";
        case GenerateKey : return "GenerateKey";
        case GenerateKeyPair : return "GenerateKeyPair";
        case Import : return "Import";
        case Duplicate : return "Duplicate";
        case GetKeyInfo : return "GetKeyInfo";
        case Destroy : return "Destroy";
        case Encrypt : return "Encrypt";
        case Decrypt : return "Decrypt";
        case Verify : return "Verify";
        case Export : return "Export";
        case GetAppData : return "GetAppData";
        case SetAppData : return "SetAppData";
        case NewClient : return "NewClient";
        case ExistingClient : return "ExistingClient";
        case GetWhichModule : return "GetWhichModule";
        case MergeKeyIDs : return "MergeKeyIDs";
        case ServerStats : return "ServerStats";
        case GenerateLogicalToken : return "GenerateLogicalToken";
        case WriteShare : return "WriteShare";
        case GetSlotList : return "GetSlotList";
        case GetSlotInfo : return "GetSlotInfo";
        case ReadShare : return "ReadShare";
        case OldExtEnquiry : return "OldExtEnquiry";
        case LoadBlob : return "LoadBlob";
        case OldMakeBlob : return "OldMakeBlob";
        case LoadLogicalToken : return "LoadLogicalToken";
        case EraseShare : return "EraseShare";
        case ChangeSharePIN : return "ChangeSharePIN";
        case WriteFile : return "WriteFile";
        case ReadFile : return "ReadFile";
        case EraseFile : return "EraseFile";
        case ProgrammingBegin : return "ProgrammingBegin";
        case ProgrammingBeginChunk : return "ProgrammingBeginChunk";
        case ProgrammingLoadBlock : return "ProgrammingLoadBlock";
        case ProgrammingEndChunk : return "ProgrammingEndChunk";
        case ProgrammingEnd : return "ProgrammingEnd";
        case FormatToken : return "FormatToken";
        case SetKNSO : return "SetKNSO";
        case SetKM : return "SetKM";
        case RemoveKM : return "RemoveKM";
        case GetKMList : return "GetKMList";
        case InitialiseUnit : return "InitialiseUnit";
        case Maintenance : return "Maintenance";
        case Fail : return "Fail";
        case NewEnquiry : return "NewEnquiry";
        case NoOp : return "NoOp";
        case Sign : return "Sign";
        case ModuleInfo : return "ModuleInfo";
        case ProgrammingGetKeyList : return "ProgrammingGetKeyList";
        case InsertSoftToken : return "InsertSoftToken";
        case RemoveSoftToken : return "RemoveSoftToken";
        case GetChallenge : return "GetChallenge";
        case ANModuleReset : return "ANModuleReset";
        case MakeBlob : return "MakeBlob";
        case GetLogicalTokenInfo : return "GetLogicalTokenInfo";
        case GetKML : return "GetKML";
        case ANReadTerminated : return "ANReadTerminated";
        case ANPleaseClearUnitSoon : return "ANPleaseClearUnitSoon";
        case ANPleaseClearUnitNow : return "ANPleaseClearUnitNow";
        case PauseForNotifications : return "PauseForNotifications";
        case Hash : return "Hash";
        case ClearUnit : return "ClearUnit";
        // For example, toString(71) returns "ChannelOpen" and toInt("ChannelOpen") returns 71, so
        // the two lookups round-trip.
        case ChannelOpen : return "ChannelOpen";
        case ChannelUpdate : return "ChannelUpdate";
        case GetACL : return "GetACL";
        case SetACL : return "SetACL";
        case DeriveKey : return "DeriveKey";
        case RetryFailedModule : return "RetryFailedModule";
        case BignumOp : return "BignumOp";
        case RSAImmedSignDecrypt : return "RSAImmedSignDecrypt";
        case RSAImmedVerifyEncrypt : return "RSAImmedVerifyEncrypt";
        case StatEnumTree : return "StatEnumTree";
        case StatGetValues : return "StatGetValues";
        case CreateSEEWorld : return "CreateSEEWorld";
        case LoadJar : return "LoadJar";
        case DeleteSEEObject : return "DeleteSEEObject";
        case InstantiateObject : return "InstantiateObject";
        case InvokeMethod : return "InvokeMethod";
        case LoadRaw : return "LoadRaw";
        case NVMemAlloc : return "NVMemAlloc";
        case NVMemList : return "NVMemList";
        case NVMemOp : return "NVMemOp";
        case NVMemFree : return "NVMemFree";
        case GetRTC : return "GetRTC";
        case SetRTC : return "SetRTC";
        // An unknown code returns "???" rather than throwing, so printing a bad code does not fail
        // here; passing "???" on to toInt gives -1.
        default: return "???";
        }
    }
    
    /**
     * Compares the name against each spelling in turn with compareTo, where 0 means the strings
     * are equal character for character. The match is case-sensitive: "modexp" returns -1 while
     * "ModExp" returns 1. A null name throws NullPointerException at the first comparison.
     */
    public static int
    toInt( String s ) {
        
        // The results are number literals rather than the constants, so a constant whose value
        // changes without its literal here breaks the round trip toInt(toString(x)) == x.
        if(s.compareTo( "ErrorReturn" ) == 0 ) return 0;
        if(s.compareTo( "ModExp" ) == 0 ) return 1;
        // "ModExp" is checked before "ModExpCrt", but compareTo needs the whole string to match,
        // so "ModExpCrt" does not stop at the shorter name and returns 2.
        if(s.compareTo( "ModExpCrt" ) == 0 ) return 2;
        if(s.compareTo( "ModExpCrtPar" ) == 0 ) return 3;
        // Like the constants, the checks skip 4.
        if(s.compareTo( "GeneratePrime" ) == 0 ) return 5;
        if(s.compareTo( "OldEnquiry" ) == 0 ) return 6;
        if(s.compareTo( "OldClearUnit" ) == 0 ) return 7;
        if(s.compareTo( "GenerateRandom" ) == 0 ) return 8;
        if(s.compareTo( "GenerateKey" ) == 0 ) return 9;
        if(s.compareTo( "GenerateKeyPair" ) == 0 ) return 10;
        if(s.compareTo( "Import" ) == 0 ) return 11;
        if(s.compareTo( "Duplicate" ) == 0 ) return 12;
        if(s.compareTo( "GetKeyInfo" ) == 0 ) return 13;
        if(s.compareTo( "Destroy" ) == 0 ) return 14;
        if(s.compareTo( "Encrypt" ) == 0 ) return 15;
        if(s.compareTo( "Decrypt" ) == 0 ) return 16;
        if(s.compareTo( "Verify" ) == 0 ) return 17;
        if(s.compareTo( "Export" ) == 0 ) return 18;
        if(s.compareTo( "GetAppData" ) == 0 ) return 19;
        if(s.compareTo( "SetAppData" ) == 0 ) return 20;
        if(s.compareTo( "NewClient" ) == 0 ) return 21;
        if(s.compareTo( "ExistingClient" ) == 0 ) return 22;
        if(s.compareTo( "GetWhichModule" ) == 0 ) return 23;
        if(s.compareTo( "MergeKeyIDs" ) == 0 ) return 24;
        if(s.compareTo( "ServerStats" ) == 0 ) return 25;
        if(s.compareTo( "GenerateLogicalToken" ) == 0 ) return 26;
        if(s.compareTo( "WriteShare" ) == 0 ) return 27;
        if(s.compareTo( "GetSlotList" ) == 0 ) return 28;
        if(s.compareTo( "GetSlotInfo" ) == 0 ) return 29;
        if(s.compareTo( "ReadShare" ) == 0 ) return 30;
        if(s.compareTo( "OldExtEnquiry" ) == 0 ) return 31;
        if(s.compareTo( "LoadBlob" ) == 0 ) return 32;
        if(s.compareTo( "OldMakeBlob" ) == 0 ) return 33;
        if(s.compareTo( "LoadLogicalToken" ) == 0 ) return 34;
        if(s.compareTo( "EraseShare" ) == 0 ) return 35;
        if(s.compareTo( "ChangeSharePIN" ) == 0 ) return 36;
        if(s.compareTo( "WriteFile" ) == 0 ) return 37;
        if(s.compareTo( "ReadFile" ) == 0 ) return 38;
        if(s.compareTo( "EraseFile" ) == 0 ) return 39;
        if(s.compareTo( "ProgrammingBegin" ) == 0 ) return 40;
        // The same full-length matching lets "ProgrammingBeginChunk" pass the shorter
        // "ProgrammingBegin" check and return 41.
        if(s.compareTo( "ProgrammingBeginChunk" ) == 0 ) return 41;
        if(s.compareTo( "ProgrammingLoadBlock" ) == 0 ) return 42;
        if(s.compareTo( "ProgrammingEndChunk" ) == 0 ) return 43;
        if(s.compareTo( "ProgrammingEnd" ) == 0 ) return 44;
        if(s.compareTo( "FormatToken" ) == 0 ) return 45;
        if(s.compareTo( "SetKNSO" ) == 0 ) return 46;
        if(s.compareTo( "SetKM" ) == 0 ) return 47;
        if(s.compareTo( "RemoveKM" ) == 0 ) return 48;
        if(s.compareTo( "GetKMList" ) == 0 ) return 49;
        if(s.compareTo( "InitialiseUnit" ) == 0 ) return 50;
        if(s.compareTo( "Maintenance" ) == 0 ) return 51;
        if(s.compareTo( "Fail" ) == 0 ) return 52;
        if(s.compareTo( "NewEnquiry" ) == 0 ) return 53;
        if(s.compareTo( "NoOp" ) == 0 ) return 54;
        if(s.compareTo( "Sign" ) == 0 ) return 55;
        if(s.compareTo( "ModuleInfo" ) == 0 ) return 56;
        if(s.compareTo( "ProgrammingGetKeyList" ) == 0 ) return 57;
        if(s.compareTo( "InsertSoftToken" ) == 0 ) return 58;
        if(s.compareTo( "RemoveSoftToken" ) == 0 ) return 59;
        if(s.compareTo( "GetChallenge" ) == 0 ) return 60;
        if(s.compareTo( "ANModuleReset" ) == 0 ) return 61;
        if(s.compareTo( "MakeBlob" ) == 0 ) return 62;
        if(s.compareTo( "GetLogicalTokenInfo" ) == 0 ) return 63;
        if(s.compareTo( "GetKML" ) == 0 ) return 64;
        if(s.compareTo( "ANReadTerminated" ) == 0 ) return 65;
        if(s.compareTo( "ANPleaseClearUnitSoon" ) == 0 ) return 66;
        if(s.compareTo( "ANPleaseClearUnitNow" ) == 0 ) return 67;
        if(s.compareTo( "PauseForNotifications" ) == 0 ) return 68;
        if(s.compareTo( "Hash" ) == 0 ) return 69;
        if(s.compareTo( "ClearUnit" ) == 0 ) return 70;
        // Checks run in code order, so a name near the end costs a comparison against every
        // earlier spelling; ChannelOpen is reached only after 70 failed checks.
        if(s.compareTo( "ChannelOpen" ) == 0 ) return 71;
        if(s.compareTo( "ChannelUpdate" ) == 0 ) return 72;
        if(s.compareTo( "GetACL" ) == 0 ) return 73;
        if(s.compareTo( "SetACL" ) == 0 ) return 74;
        if(s.compareTo( "DeriveKey" ) == 0 ) return 75;
        if(s.compareTo( "RetryFailedModule" ) == 0 ) return 76;
        if(s.compareTo( "BignumOp" ) == 0 ) return 77;
        if(s.compareTo( "RSAImmedSignDecrypt" ) == 0 ) return 78;
        if(s.compareTo( "RSAImmedVerifyEncrypt" ) == 0 ) return 79;
        if(s.compareTo( "StatEnumTree" ) == 0 ) return 80;
        if(s.compareTo( "StatGetValues" ) == 0 ) return 81;
        if(s.compareTo( "CreateSEEWorld" ) == 0 ) return 82;
        if(s.compareTo( "LoadJar" ) == 0 ) return 83;
        if(s.compareTo( "DeleteSEEObject" ) == 0 ) return 84;
        if(s.compareTo( "InstantiateObject" ) == 0 ) return 85;
        if(s.compareTo( "InvokeMethod" ) == 0 ) return 86;
        if(s.compareTo( "LoadRaw" ) == 0 ) return 87;
        if(s.compareTo( "NVMemAlloc" ) == 0 ) return 88;
        if(s.compareTo( "NVMemList" ) == 0 ) return 89;
        if(s.compareTo( "NVMemOp" ) == 0 ) return 90;
        if(s.compareTo( "NVMemFree" ) == 0 ) return 91;
        if(s.compareTo( "GetRTC" ) == 0 ) return 92;
        // SetRTC is the last check, so a name added to the constants and the switch also needs a
        // line here, or toInt returns -1 for it.
        if(s.compareTo( "SetRTC" ) == 0 ) return 93;
        
        // -1 signals an unknown name and cannot collide with a code, because the codes run from 0
        // to 93.
        return -1;
    }
}

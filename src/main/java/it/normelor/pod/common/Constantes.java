package it.normelor.pod.common;

public class Constantes {

    /**
     * This class contain all the constants used for know what kind of validator is used and know which logic have to execute and which information show
     */
    public class IDValidatorsKeys {
        /**
         * Chile
         */
        public static final String CHILE = "id-validator-ch";
        /**
         * Colombia
         */
        public static final String COLOMBIA = "id-validator-co";
        /**
         * Ecuador
         */
        public static final String ECUADOR = "id-validator-ec";
        /**
         * Mexico
         */
        public static final String MEXICO = "id-validator-mx";
        /**
         * Peru
         */
        public static final String PERU = "id-validator-pe";

        /**
         * None
         */
        public static final String NONE = "id-validator-none";
    }

    /**
     * Unlike the other groups, this one holds a long value rather than a string key.
     */
    public class InfoAdicionalFlags {
        public static final long PERSONA_RECIBE_ID_REQUIRED = 1980120701L;
    }

    public class Wizard {
        // keys del wizard
        public static final String TODO_KEY = "runid.todo.key";
        public static final String VALUE_KEY = "runid.value.key";
        public static final String FROM_KEY = "runid.from.key";
        public static final String FROM_PROCESS = "runid.from.process";
        public static final String FROM_AGRUPADOS = "runid.from.agrupados";
        public static final String FROM_PUNTOS_DE_ENTREGA = "runid.from.puntosDeEntrega";
        public static final String FROM_MOVIMIENTOS = "runid.from.movimientos";
        /**
         * This string key is separate from the long PERSONA_RECIBE_ID_REQUIRED in
         * InfoAdicionalFlags. The two share a name but not a value or type.
         */
        public static final String PERSONA_RECIBE_ID_REQUIRED_KEY = "runid.persona_recibe_id_required";
    }

    /**
     * The movement type keys and the photo type keys below are all distinct strings, so a value
     * from one group never equals a value from the other.
     */
    public class TiposMovimientos {
        public static final String DESPACHO = "pod.despacho";
        public static final String RETIRO = "pod.retiro";
    }

    public class TiposFotografia {
        public static final String SEGUIMIENTO = "pod.foto.seguimiento";
        public static final String FIRMA = "pod.foto.firma";
    }
}

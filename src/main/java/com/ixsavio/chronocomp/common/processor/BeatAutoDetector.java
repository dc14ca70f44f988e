package com.ixsavio.chronocomp.common.processor;

/**
 * Interface du detecteur automatique de battements
 */
public interface BeatAutoDetector extends Consumer
{
    /**
     * Snapshot of one analysis step, made of plain public mutable fields. The detector fills it
     * and callers read it, with no copying or checking in between.
     */
    public static class Data
    {
        // Toutes les donneees disponible sur une analyse faite a un instant donné.
        // Cette structure est utilisée pour opérer des test (ou améliorer le filtre).
        
        public double    fE;
        public double    efOutAvg;
        public double    in;                // signal d'entrée
        public double    conv;              // signal après convolution
        public double    lpfOut;            // signal après le filtre LP
        public double    lpfOut2;
        public double    hpfOut;            // signal après le filtre HP
        /**
         * Fields ending in _1 hold the previous value of the same quantity, kept next to the
         * current one so that the two can be compared.
         */
        public double    hpfOut_1;          // valeur précédente pour comparaison
        public double    hpfOutLocalAvg;
        public double    hpfOutGlobalAvg;
        public double    hpfOutLocalSigma;
        public double    hpfOutLocalSigma2;
        public double    hpfOutLocalSigma2_1;   // valeur précédente pour comparaison
        public double    hpfOutGlobalSigma;
        public double    hpfOutLocalSigmaCorrected; 
        public double    cfOut, cf2Out;
        public double    cfOut_1, cf2Out_1;  // valeur précédente pour comparaison
        public double    efOut, ef2Out;
        public double    efOut_1, ef2Out_1;  // valeur précédente pour comparaison
        public double    mesuredBeatsPerHour;  // Mesure courante
        public double    configuredBeatsPerHour;
        
        public long      sampleIndex;       // position de l'échantillon à l'instant "in"
        /**
         * tA is the theoretical time and tC the measured time for the same beat N. Their
         * difference is the error at that beat.
         */
        public double    tA;                // Temps théorique N
        public double    tC;                // Temps mesuré N
        /**
         * Both buffers are read at currentBufferIndex, so that index must stay below the length of
         * each array.
         */
        public double    inBuffer[];        // buffer d'entrée. Indicé par currentBufferIndex;
        public double    hpfOutBuffer[];    // buffer de sortie hpfOut. Indicé par currentBufferIndex;
        public int       currentBufferIndex;
        public boolean   toggle;
    }
    
    /**
     * @return données diverses pour commentaires
     */
    Data nextData();

    /**
     * @return le nombre de battements par heure
     */
    double getBeatsPerHour();
}

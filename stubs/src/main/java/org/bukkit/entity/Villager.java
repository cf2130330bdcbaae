// Stand-in for org.bukkit.entity.Villager (Profession and Type are enums in 1.20.4).
package org.bukkit.entity;

public interface Villager extends AbstractVillager {
    Profession getProfession();

    void setProfession(Profession profession);

    Type getVillagerType();

    void setVillagerType(Type type);

    int getVillagerLevel();

    void setVillagerLevel(int level);

    int getVillagerExperience();

    void setVillagerExperience(int experience);

    void shakeHead();

    enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, NITWIT,
        SHEPHERD, TOOLSMITH, WEAPONSMITH
    }

    enum Type {
        DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA
    }
}
